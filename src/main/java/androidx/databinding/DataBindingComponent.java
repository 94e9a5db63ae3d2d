package androidx.databinding;

/**
 * The component type that the bindings and mappers take, as the data-binding compiler makes it for
 * an app without binding adapters of its own: empty.
 */
public interface DataBindingComponent {
}
