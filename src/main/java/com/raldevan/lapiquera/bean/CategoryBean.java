/*
 * Plain data holder for a category: an id, its name and two icon strings, one default and one
 * selected. The two-argument constructor fills only id and name, so both icon fields stay null
 * until their setters are called.
 */
package com.raldevan.lapiquera.bean;

public class CategoryBean {

    /**
     * The fields are package-private, so classes in this package can read or write them without
     * going through the accessors.
     */
    String id, Category,default_category_icon,selected_category_icon;

    public CategoryBean() {
    }

    public CategoryBean(String id, String category) {
        this.id = id;
        this.Category = category;
    }

    public String getDefault_category_icon() {
        return default_category_icon;
    }

    public void setDefault_category_icon(String default_category_icon) {
        this.default_category_icon = default_category_icon;
    }

    public String getSelected_category_icon() {
        return selected_category_icon;
    }

    public void setSelected_category_icon(String selected_category_icon) {
        this.selected_category_icon = selected_category_icon;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
