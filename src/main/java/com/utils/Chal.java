package com.utils;

import java.util.Objects;

/**
 * One channel from the list; equality and hash use only the name, so entries with the same name
 * but a different id, url or category count as one in sets and list lookups.
 */
public class Chal {

    private int id;

    private String name;

    private String url;

    private String category;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chal && Objects.equals(name, ((Chal) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
