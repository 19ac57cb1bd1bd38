/*
 * Divides a page area of width by height into a row-major array of square PdfTiles, wiring each
 * one to this grid, to the owner TileRenderer and to the scale it will be rendered at. The owner's
 * isTileInRange decides which tiles drawTiles paints and which ones updateRenders starts or
 * recycles, and recycleAll frees every tile.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Iterator;

public class TileGrid implements Iterable<PdfTile> {
    protected PdfTile[][] tiles;
    protected float width;
    protected float height;
    protected float scale;
    protected int tileSize;

    protected TileRenderer owner;

    public class TileIterator implements Iterator<PdfTile> {
        int row, column;

        public TileIterator() {
            row = column = 0;
        }

        @Override
        public boolean hasNext() {
            // When the column passes the end of a row, the iterator moves to the start of the next
            // row, so iteration is row-major.
            if (tiles.length > 0 && column >= tiles[row].length && row < tiles.length) {
                column = 0;
                row++;
            }

            return (row < tiles.length) && (column < tiles[row].length);
        }

        @Override
        public PdfTile next() {
            // Returns null instead of throwing when no tiles remain.
            return hasNext() ? tiles[row][column++] : null;
        }

        @Override
        public void remove() {

        }

    }

    @SuppressLint("NewApi")
    public TileGrid(TileRenderer owner, float scale, float width, float height, int tileSize) {
        super();
        this.owner = owner;
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.tileSize = tileSize;

        // Partial tiles count. A width of 1000 with tileSize 256 gives ceil(3.906) = 4 columns,
        // and the last column reaches past the page edge.
        int columnCount = (int) Math.ceil(width / (1.f * tileSize));
        int rowCount = (int) Math.ceil(height / (1.f * tileSize));
        tiles = new PdfTile[rowCount][columnCount];

        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                PdfTile tile = createTile(col, row, tileSize);
                tiles[row][col] = tile;
            }
        }

    }

    private PdfTile createTile(int col, int row, int tileSize) {
        PdfTile tile = new PdfTile();
        tile.column = col;
        tile.row = row;

        tile.grid = TileGrid.this;

        tile.bounds = new RectF();
        // Bounds are in the page's rendered pixel space, not screen space; the render task places
        // the page from them.
        tile.bounds.left = col * tileSize;
        tile.bounds.top = row * tileSize;

        tile.bounds.right = tile.bounds.left + tileSize;
        tile.bounds.bottom = tile.bounds.top + tileSize;
        tile.scale = scale;
        tile.tileSize = tileSize;

        // Distance of the tile centre from the origin, truncated. The top-left tile of size 256
        // has its centre at (128, 128) and gets 181.
        tile.renderIndex = (int) Math.sqrt(Math.pow(tile.bounds.centerX(), 2) + Math.pow(tile.bounds.centerY(), 2));
        return tile;
    }

    public void drawTiles(Canvas canvas, boolean bitmapResolution, float alpha) {
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                PdfTile tile = tiles[row][col];
                if (owner.isTileInRange(tile)) {
                    tile.draw(canvas, bitmapResolution, alpha);
                }
            }
        }
    }

    public void updateRenders() {
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                PdfTile tile = tiles[row][col];
                // Hidden tiles in range start rendering, and in-range tiles that are already
                // visible with no task are kept. Any other tile that still has a task, and any
                // tile out of range, is recycled so its bitmap returns to the pool.
                if (!tile.visible && owner.isTileInRange(tile)) {
                    tile.startRender();
                } else if (tile.renderTask != null) {
                    tile.recycle();
                } else if (!owner.isTileInRange(tile)) {
                    tile.recycle();
                }
            }
        }
    }

    public void recycleAll() {
        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                PdfTile tile = tiles[row][col];

                tile.recycle();

            }
        }
    }

    @Override
    public Iterator<PdfTile> iterator() {
        return new TileIterator();
    }

}
