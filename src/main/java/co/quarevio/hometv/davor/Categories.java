/*
 * Keeps a process-wide registry of categories keyed by numeric id in a static map, which
 * addCategory fills and the lookup methods read. Each Category stores an id, a name and an icon
 * file name, and turns the icon name into a URL under AppData.categoryIconsBaseUrl.
 */
package co.quarevio.hometv.davor;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.UnitConverter;

import java.util.HashMap;

public class Categories {

    /**
     * Shared static state: adding an id that is already present replaces the earlier Category.
     */
    public static HashMap<Integer, Category> categoriesMap = new HashMap<>();

    public static Category addCategory(int id, String name, String icon){
        Category c = new Category(id, name, icon);
        categoriesMap.put(id, c);

        return c;
    }

    public static Category getCategoryById(int id){
        return categoriesMap.get(id) == null ? null : categoriesMap.get(id);
    }

    /**
     * Like the icon lookup below, this yields null for an unknown id instead of throwing.
     */
    public static String getCategoryNameById(int id){
        return categoriesMap.get(id) == null ? null : categoriesMap.get(id).getName();
    }

    public static String getCategoryIconById(int id){
        return categoriesMap.get(id) == null ? null : categoriesMap.get(id).getIcon();
    }

    public static class Category {

        private int id;
        private String name;
        private String icon;

        public Category(int id, String name, String icon){
            this.id = id;
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        /**
         * Converts 24 dp to pixels for the current app context and delegates to getIcon(int).
         */
        public String getIcon(){
            return getIcon(UnitConverter.withContext(App.getContext()).dp2px(24).intValue());
        }

        public String getIcon(int size){
            return AppData.categoryIconsBaseUrl + "/" + icon;
        }
    }

}
