// Stand-in for the Tune SDK's event item: the item's name.
package com.tune;

public class TuneEventItem {
    private final String itemName;

    public TuneEventItem(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public String toString() {
        return itemName;
    }
}
