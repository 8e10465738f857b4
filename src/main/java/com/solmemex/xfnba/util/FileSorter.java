/*
 * Comparator whose order is chosen by type: 1 newest first, 2 oldest first, 3 largest first, 4
 * smallest first, 5 name A to Z and 6 Z to A ignoring case. Any other value gives a random
 * shuffle.
 */
package com.solmemex.xfnba.util;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FileSorter implements Comparator<File> {

    private final int type;
    /**
     * Each File gets one random key that is reused on later comparisons, so the shuffle order
     * stays consistent during a sort. Keys are kept for the life of the sorter.
     */
    private final Map<File, Double> randomKeys = new HashMap<>();
    private final Random random = new Random();

    public FileSorter(int type) {
        this.type = type;
    }

    @Override
    public int compare(File f1, File f2) {
        switch (type) {
            case 1:
                return Long.compare(f2.lastModified(), f1.lastModified());
            case 2:
                return Long.compare(f1.lastModified(), f2.lastModified());
            case 3:
                return Long.compare(f2.length(), f1.length());
            case 4:
                return Long.compare(f1.length(), f2.length());
            case 5:
                return f1.getName().compareToIgnoreCase(f2.getName());
            case 6:
                return f2.getName().compareToIgnoreCase(f1.getName());
            default:
                return Double.compare(randomKey(f1), randomKey(f2));
        }
    }

    private double randomKey(File f) {
        Double key = randomKeys.get(f);
        if (key == null) {
            key = random.nextDouble();
            randomKeys.put(f, key);
        }
        return key;
    }
}
