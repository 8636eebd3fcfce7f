/*
 * Parses a JSON config with an enable flag, a type and an array of link/image entries, then hands
 * the entries out in a round-robin cycle that starts at a random index. The constructor fills
 * items and picks the start index. nextItem then returns the entry at currentIndex and advances
 * it, wrapping back to zero once it passes the end.
 */
package com.syranor.nhanhnhuchop.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rotates through link/image items, starting at a random position.
 */
public class ItemRotator {

    /**
     * Stays -1 when the array is empty or parsing fails; nextItem returns null before reading it
     * in those cases.
     */
    public int currentIndex = -1;
    public ArrayList<RotationItem> items;
    public boolean enabled;
    public int type;

    public ItemRotator(JSONObject obj) {
        try {
            this.enabled = obj.optBoolean("enable");
            this.type = obj.optInt("type");
            JSONArray arr = obj.optJSONArray("items");
            items = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                items.add(new RotationItem(arr.getJSONObject(i)));
            }
            // With three items the start is 0, 1 or 2, and the first nextItem call returns that
            // entry.
            if (items.size() > 0)
                currentIndex = new Random().nextInt(items.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RotationItem nextItem() {
        if (items == null || items.size() == 0)
            return null;
        Log.d("DevLog", "Next Pos: " + currentIndex);
        // The wrap is checked before the read, so after the last entry the index sits at size and
        // the next call returns entry 0.
        if (currentIndex >= items.size())
            currentIndex = 0;
        RotationItem item = items.get(currentIndex);
        currentIndex++;
        return item;
    }

    public class RotationItem {
        public String link;
        public String image;

        public RotationItem(JSONObject obj) {
            try {
                this.link = obj.optString("link");
                this.image = obj.optString("image");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
