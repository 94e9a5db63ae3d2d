/*
 * Copies a ScanMenuModel's id, icon and name into fixed strings for a menu item, upper-casing the
 * name.
 */
package th.ai.norlenia.ctrl.adapter;

import th.ai.norlenia.ctrl.model.ScanMenuModel;

public class ScanMenuAdapterViewModel implements iScanMenuAdapterViewModel {
    private String id;
    private String iconURL;
    private String menuName;

    @Override
    public String getIconURL() {
        return iconURL;
    }

    @Override
    public String getMenuName() {
        return menuName;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Throws IllegalArgumentException when the model's name is null, so every instance has a name;
     * id and icon are copied unchecked and may be null.
     */
    public ScanMenuAdapterViewModel(ScanMenuModel menuData) {
        id = buildId(menuData);
        iconURL = buildIconURL(menuData);
        menuName = buildMenuName(menuData);
    }

    private String buildId(ScanMenuModel menuData) {
        return menuData.getId();
    }

    private String buildIconURL(ScanMenuModel menuData) {
        return menuData.getIcon();
    }

    private String buildMenuName(ScanMenuModel menuData) {
        if (menuData.getName() == null) {
            throw new IllegalArgumentException("Name Null");
        }
        return menuData.getName().toUpperCase();
    }
}
