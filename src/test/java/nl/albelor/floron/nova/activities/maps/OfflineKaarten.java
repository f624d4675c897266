/*
 * Writes the two offline map files the map tests read, both covering GEBIED. schrijfMbtiles builds
 * a SQLite MBTiles database with a bounds row and a 2 by 2 block of identical PNG tiles at zoom
 * 16, hanging south-east from the north-west corner. schrijfMapsforge writes the binary header in
 * memory with placeholders for two offsets, patches them once the header length is known, and then
 * appends an index in which every tile is empty. Both create the parent directories first.
 */
package nl.albelor.floron.nova.activities.maps;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.mapsforge.core.util.MercatorProjection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Makes the offline maps of the tests from data of their own: an MBTiles file with a few plain
 * tiles and a mapsforge map file (format version 3) whose tiles hold no ways or POIs.
 */
final class OfflineKaarten {

    // west, south, east, north: round Amersfoort
    static final double[] GEBIED = {5.36, 52.13, 5.42, 52.17};

    /**
     * Tile columns x0 and x0+1 and rows y0 and y0+1 at zoom 16, where x0 comes from the west
     * longitude and y0 from the north latitude.
     */
    static void schrijfMbtiles(File bestand) throws IOException {
        bestand.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(bestand, null);
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        ContentValues bounds = new ContentValues();
        bounds.put("name", "bounds");
        // Bounds in MBTiles order: west, south, east, north.
        bounds.put("value", GEBIED[0] + "," + GEBIED[1] + "," + GEBIED[2] + "," + GEBIED[3]);
        db.insert("metadata", null, bounds);

        BufferedImage tegel = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 256; x++) {
            for (int y = 0; y < 256; y++) {
                tegel.setRGB(x, y, 0xE8F5E9);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The tile is encoded once, and the same PNG bytes go into all four rows.
        ImageIO.write(tegel, "png", png);
        byte zoom = 16;
        int x0 = MercatorProjection.longitudeToTileX(GEBIED[0], zoom);
        int y0 = MercatorProjection.latitudeToTileY(GEBIED[3], zoom);
        for (int x = x0; x < x0 + 2; x++) {
            for (int y = y0; y < y0 + 2; y++) {
                ContentValues tile = new ContentValues();
                tile.put("zoom_level", zoom);
                tile.put("tile_column", x);
                // MBTiles counts rows from the south, so the XYZ row y is stored as 2^16 - 1 - y,
                // which is 65535 - y.
                tile.put("tile_row", (1 << zoom) - 1 - y);
                tile.put("tile_data", png.toByteArray());
                db.insert("tiles", null, tile);
            }
        }
        db.close();
    }

    static void schrijfMapsforge(File bestand) throws IOException {
        bestand.getParentFile().mkdirs();
        byte basisZoom = 14;
        int links = MercatorProjection.longitudeToTileX(GEBIED[0], basisZoom);
        int rechts = MercatorProjection.longitudeToTileX(GEBIED[2], basisZoom);
        int boven = MercatorProjection.latitudeToTileY(GEBIED[3], basisZoom);
        int onder = MercatorProjection.latitudeToTileY(GEBIED[1], basisZoom);
        // Tiles at base zoom 14 that cover GEBIED; for example 4 columns by 4 rows would give 16
        // tiles.
        int tegels = (rechts - links + 1) * (onder - boven + 1);
        // Each index entry takes 5 bytes (written below as one byte plus one int), so 16 tiles
        // would give an 80-byte index.
        int indexGrootte = 5 * tegels;

        ByteArrayOutputStream kopBytes = new ByteArrayOutputStream();
        DataOutputStream kop = new DataOutputStream(kopBytes);
        kop.writeInt(3);
        // Remembers where the file size goes; the zero written next is patched later.
        int bestandsgrootteOp = kop.size();
        kop.writeLong(0);
        kop.writeLong(System.currentTimeMillis());
        // Bounding box in microdegrees, ordered min latitude, min longitude, max latitude, max
        // longitude. The cast truncates, so 52.13 becomes about 52130000.
        kop.writeInt((int) (GEBIED[1] * 1e6));
        kop.writeInt((int) (GEBIED[0] * 1e6));
        kop.writeInt((int) (GEBIED[3] * 1e6));
        kop.writeInt((int) (GEBIED[2] * 1e6));
        kop.writeShort(256);
        // The projection name is written with a length prefix: 8, then the 8 bytes of "Mercator".
        kop.writeByte(8);
        kop.write("Mercator".getBytes(StandardCharsets.UTF_8));
        // A flags byte of 0 means no optional header fields follow, so the tag counts come next.
        kop.writeByte(0);
        // Zero POI tags and zero way tags.
        kop.writeShort(0);
        kop.writeShort(0);
        // One zoom interval: base zoom 14, minimum 12, maximum 21, followed by its sub-file start
        // and size.
        kop.writeByte(1);
        kop.writeByte(basisZoom);
        kop.writeByte(12);
        kop.writeByte(21);
        // Offset of the sub-file start placeholder, patched below.
        int startOp = kop.size();
        kop.writeLong(0);
        // The sub-file holds only the index, so its size is the index size.
        kop.writeLong(indexGrootte);

        byte[] magie = "mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII);
        byte[] rest = kopBytes.toByteArray();
        // The sub-file starts after the magic bytes, the 4-byte header length and the header
        // itself.
        long subbestandStart = magie.length + 4 + rest.length;
        long bestandsgrootte = subbestandStart + indexGrootte;
        // Byte i takes bits 56 - 8i and below, the big-endian order that writeLong used for the
        // placeholders.
        for (int i = 0; i < 8; i++) {
            rest[bestandsgrootteOp + i] = (byte) (bestandsgrootte >>> (56 - 8 * i));
            rest[startOp + i] = (byte) (subbestandStart >>> (56 - 8 * i));
        }

        try (DataOutputStream uit = new DataOutputStream(new FileOutputStream(bestand))) {
            uit.write(magie);
            uit.writeInt(rest.length);
            uit.write(rest);
            // every tile is empty: each index entry points at the end of the index
            for (int i = 0; i < tegels; i++) {
                // The 5 bytes form one 40-bit offset counted from the sub-file start. Its value is
                // the index size, so every tile's data begins and ends at the end of the sub-file.
                uit.writeByte(0);
                uit.writeInt(indexGrootte);
            }
        }
    }

    /**
     * Holds only static helpers and is never instantiated.
     */
    private OfflineKaarten() {
    }
}
