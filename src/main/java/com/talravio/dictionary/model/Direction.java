package com.talravio.dictionary.model;

import com.talravio.dictionary.model.database.Database;

/**
 * A translation direction from a source to a destination language. The two directions of a
 * database are each other's opposite.
 */
public class Direction {
    private final Language src;
    private final Language dst;
    private final int ordinal;
    private Direction opposite;

    /**
     * Links this direction and opposite to each other when opposite is not null.
     */
    public Direction(Language src, Language dst, int ordinal, Direction opposite) {
        this.src = src;
        this.dst = dst;
        this.ordinal = ordinal;
        if (opposite != null) {
            this.opposite = opposite;
            opposite.opposite = this;
        }
    }

    /**
     * The database direction whose source is src, or null if there is none.
     */
    public static Direction from(Database database, Language src) {
        for (Direction d : new Direction[] { database.getEnglishToForeignDirection(), database.getForeignToEnglishDirection() }) {
            if (d.src == src) {
                return d;
            }
        }
        return null;
    }

    /**
     * The database direction whose source language code is srcCode, or null if there is none.
     */
    public static Direction from(Database database, int srcCode) {
        for (Direction d : new Direction[] { database.getEnglishToForeignDirection(), database.getForeignToEnglishDirection() }) {
            if (d.getSrcCode() == srcCode) {
                return d;
            }
        }
        return null;
    }

    public Language getSrc() {
        return src;
    }

    public Language getDst() {
        return dst;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getSrcCode() {
        return src.getCode();
    }

    public Direction opposite() {
        return opposite;
    }

    /**
     * "src_dst" short names, e.g. "en_es", as the old per-direction user databases were named.
     */
    public String getLegacyPairString() {
        return src.getShortName() + "_" + dst.getShortName();
    }
}
