package com.selvarel.datas;

import java.util.Objects;

/**
 * A channel group; two kinds are equal when their names match, null names included, so lookups go
 * by name alone.
 */
public class Kind {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Kind && Objects.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
