/*
 * Reads little-endian ints, int arrays and zero-terminated UTF-8 strings from data split into 128
 * KiB pages, each page in its own compressed file beside a header file that holds the page count.
 * A virtual offset splits into a page number (the high bits) and an in-page offset (the low 17
 * bits). needPage maps the page to a slot of a lazily allocated cache, loading it through the
 * subclass's open and unzip and reusing the least recently used slot. Physical offsets stay
 * meaningful only until a later page load reuses their slot or deactivate drops the cache.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.LittleEndianDataInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class PageFile {

    private final static String UTF8 = "utf-8";
    protected static final int PAGE_SIZE = 128 * 1024;
    private static final int PAGE_SIZE_PWR = 17;
    /**
     * These must match PAGE_SIZE: 2^17 = 131072 = 128 * 1024, and the mask keeps the low 17 bits.
     */
    private static final int OFFSET_MASK = 0x1ffff;
    private final String pathPrefix;
    private byte[] cache;
    private int cacheSize;
    private int[] cacheIndex;
    /**
     * Slots form a recency list from cacheHeadPos (most recently used) to cacheTailPos (least
     * recently used); cachePrev of a slot names the slot used more recently than it, toward the
     * head.
     */
    private int cacheHeadPos;
    private int cacheTailPos;
    private int cachePos[];
    private int cachePrev[];
    /**
     * This is the page count from the header, -1 until the first activation; deactivate keeps it,
     * so reactivating does not reread the header.
     */
    private int count;
    private final static String FILLER_0 = "";
    private final static String FILLER_1 = "0";
    private final static String FILLER_2 = "00";

    public PageFile(String pathPrefix, int cacheSize) {
        this.pathPrefix = pathPrefix;
        this.cacheSize = cacheSize;
        count = -1;
    }
    
    public abstract InputStream open(String path) throws IOException;
    protected abstract void unzip(InputStream in,
            int dstStart, int length, byte[] dst) throws IOException;

    public String getPathPrefix() {
        return pathPrefix;
    }    
    
    /**
     * Allocates the cache on first use and after deactivate: every slot starts empty and linked in
     * index order, with slot 0 as head and the last slot as tail, so the first pages loaded fill
     * slots from the last one down.
     */
    private void activate() {
        if(cache != null) return;
        if(count < 0) {
            try {
                LittleEndianDataInputStream in =
                    new LittleEndianDataInputStream(open(pathPrefix));
                count = in.readInt();
                in.close();
            } catch (IOException x) {
                throw new RuntimeException(x.toString());
            }
        }
        cache = new byte[cacheSize * PAGE_SIZE];
        cacheIndex = new int[cacheSize];
        cachePrev = new int[cacheSize];
        for(int i = 0; i < cacheSize; i++) {
            cacheIndex[i] = -1;
            cachePrev[i] = i - 1;
        }
        cacheHeadPos = 0;
        cacheTailPos = cacheSize - 1;
        cachePos = new int[count];        
        for(int i = 0; i < count; i++) {
            cachePos[i] = -1;
        }
    }
    
    public void deactivate() {
        if(cache == null) return;
        cache = null;
        cacheIndex = null;
        cachePrev = null;
        cachePos = null;
    }
    
    private void loadPage(int pageNo, int cachePos) {
        int dstStart = cachePos * PAGE_SIZE;
        String path = pathOfPage(pageNo);
        try {
            InputStream in = open(path);
            unzip(in, dstStart, PAGE_SIZE, cache);
        } catch (IOException x) {
            throw new RuntimeException(x.toString());
        }
        cacheIndex[cachePos] = pageNo;
    }
    
    /**
     * Returns the slot holding pageNo. On a miss, the page is loaded into the tail slot after the
     * evicted page's cachePos entry is cleared. Either way, the slot is then moved to the head of
     * the recency list. pageLoaded runs only after the list is updated.
     */
    private int needPage(int pageNo) {
        activate();
        int cachePos = this.cachePos[pageNo];
        boolean pageLoaded = false;
        if(cachePos == -1) {
            cachePos = cacheTailPos;
            int pageToRemove = cacheIndex[cachePos];
            if(pageToRemove != -1) {
                this.cachePos[pageToRemove] = -1;
            }
            loadPage(pageNo, cachePos);
            this.cachePos[pageNo] = cachePos;
            pageLoaded = true;
        }
        if(cachePos != cacheHeadPos) {
            if(cachePos == cacheTailPos) {
                cacheTailPos = cachePrev[cachePos];
            } else {
                // Unlinks the slot: the one linking to it now links past it.
                for(int i = 0; i < cacheSize; i++) {
                    if(cachePrev[i] == cachePos) cachePrev[i] = cachePrev[cachePos];
                }
            }
            cachePrev[cacheHeadPos] = cachePos;
            cacheHeadPos = cachePos;
        }
        if(pageLoaded) {
            pageLoaded(pageNo);            
        }
        return cachePos;
    }
    
    protected void pageLoaded(int pageNo) {
    }
    
    public int virtualToPhysical(int offset) {
        // Example: virtual offset 300000 is page 300000 >> 17 = 2 at in-page offset 300000 &
        // 0x1ffff = 37856; if page 2 sits in slot 1, the result is 131072 + 37856 = 168928.
        return needPage(offset >> PAGE_SIZE_PWR) * PAGE_SIZE + (offset & OFFSET_MASK);
    }

    public int byteAtPhysical(int offset) {
        activate();
        int v = cache[offset];
        v &= 0xff;
        return v;
    }

    public int byteAtVirtual(int offset) {
        return byteAtPhysical(virtualToPhysical(offset));
    }
    
    /**
     * Little-endian: the bytes 00 01 00 00 give 256. All four bytes are read from the same
     * physical run.
     */
    public int intAtPhysical(int offset) {
        activate();
        return (cache[offset + 3] << 24) | (cache[offset + 2] & 0xff) << 16 |
            (cache[offset + 1] & 0xff) << 8 | (cache[offset] & 0xff);
    }
    
    public int intAtVirtual(int offset) {
        return intAtPhysical(virtualToPhysical(offset));
    }

    public String stringAtPhysical(int offset) {
        activate();
        int len =0;
        while(cache[offset + len] != 0) len++;
        try {
            return new String(cache, offset, len, UTF8);
        } catch (UnsupportedEncodingException x) {
            throw new RuntimeException(x.toString());
        }
    }
    
    public String stringAtVirtual(int offset) {
        return stringAtPhysical(virtualToPhysical(offset));
    }

    /**
     * Page 7 maps to prefix.007, page 42 to prefix.042, and page 1234 to prefix.1234 with no
     * padding.
     */
    private String pathOfPage(int pageNo) {
        String fileNo = Integer.toString(pageNo);
        String filler;
        switch(fileNo.length()) {
        case 2: filler = FILLER_1; break;
        case 1: filler = FILLER_2; break;
        default: filler = FILLER_0;
        }
        return pathPrefix + '.' + filler + fileNo;
    }


    /**
     * At the offset, the index file holds a count followed by that many ints, each a virtual
     * offset into valueFile. Both the count and the entries are read by physical offset from the
     * page the count is on.
     */
    public static String[] stringArrayAtVirtual(PageFile indexFile, PageFile valueFile, int offset) {
        offset = indexFile.virtualToPhysical(offset);
        int count = indexFile.intAtPhysical(offset);
        String[] result = new String[count];
        for(int i = 0; i < count; i++) {
            int stringOffset = indexFile.intAtPhysical(offset + 4 + i * 4);
            result[i] = valueFile.stringAtVirtual(stringOffset);
        }
        return result;
    }
    
    /**
     * Reads string only by index offset.
     * @param indexFile File with index starts
     * @param valueFile File with strings
     * @param offset Index offset to read string
     * @param indexOfString Position of the string within the array
     * @return The string at the given position
     */
    public static String stringArrayElementAtVirtual(PageFile indexFile, PageFile valueFile, int offset, int indexOfString) {
        offset = indexFile.virtualToPhysical(offset);
        int stringOffset = indexFile.intAtPhysical(offset+4+indexOfString*4); // +4 is skip count values
        return valueFile.stringAtVirtual(stringOffset);
    }    
    
    public int[] intArrayAtVirtual(int offset) {
        offset = virtualToPhysical(offset);
        int count = intAtPhysical(offset);
        int[] result = new int[count];
        for(int i = 0; i < count; i++) {
            result[i] = intAtPhysical(offset + 4 + i * 4);
        }
        return result;
    }    
    
    /**
     * Reads an int every stride bytes from offset up to offset + count (exclusive) and joins them
     * with spaces, so count is a byte span, not an item count.
     */
    public String dump(int offset, int count, int stride) {
        StringBuffer sb = new StringBuffer();
        count += offset;
        while(offset < count) {
            sb.append(Integer.toString(intAtVirtual(offset), 10)).append(' ');
            offset += stride;
        }
        return sb.toString().trim();
    }
}
