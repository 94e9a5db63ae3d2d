/*
 * A FileProvider subclass with no added behavior, usable under its own name.
 */
package th.ai.norlenia.ctrl.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
