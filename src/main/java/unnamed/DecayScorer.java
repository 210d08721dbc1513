/*
 * Scores media items by age and weight and uses those scores to choose items for a cleanup.
 * scoreOf adds a weight bonus to a fast-falling curve of the time since creation and a slower
 * curve of the time since last access. evaluate reads both curves from value and slope tables,
 * with ageBucket and scaleBits turning an age into a bucket and an offset. reclaimBytes starts
 * from the selected items, adds low scorers and then score groups until its limits are met, and
 * returns computeCost of the chosen set.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class DecayScorer
{
    private static DecayScorer instance;
    
    /**
     * Curve value at the start of each of 21 buckets, falling from 1.2 to 0; evaluate adds the
     * paired slope times the offset into the bucket.
     */
    private static final float[] expTable = {
        1.2f, 0.8822092f, 0.6485776f, 0.47681758f, 0.35054404f,
        0.257711f, 0.1894625f, 0.13928796f, 0.10240094f, 0.05534579f,
        0.02991337f, 0.01616762f, 0.00873829f, 0.00255263f, 0.00074567f,
        0.00021783f, 6.363e-05f, 5.43e-06f, 4.6e-07f, 4e-08f, 0.0f
    };
    
    private static final float[] expSlopes = {
        -7.7585646e-05f, -5.7038975e-05f, -4.193359e-05f, -3.0828498e-05f, -2.266432e-05f,
        -1.6662227e-05f, -1.2249642e-05f, -9.005622e-06f, -5.744036e-06f, -3.104544e-06f,
        -1.677948e-06f, -9.069e-07f, -3.77543e-07f, -1.10288e-07f, -3.2217e-08f,
        -9.411e-09f, -1.776e-09f, -1.52e-10f, -1.3e-11f, -1e-12f, 0.0f
    };
    
    /**
     * Same bucket layout as expTable, for the long-term curve, starting at 0.8.
     */
    private static final float[] slowExpTable = {
        0.8f, 0.5881395f, 0.43238503f, 0.3178784f, 0.23369603f,
        0.17180732f, 0.12630834f, 0.09285865f, 0.06826729f, 0.0368972f,
        0.01994224f, 0.01077841f, 0.00582553f, 0.00170175f, 0.00049712f,
        0.00014522f, 4.242e-05f, 3.62e-06f, 3.1e-07f, 3e-08f, 0.0f
    };
    
    private static final float[] slowExpSlopes = {
        -5.1723764e-05f, -3.8025984e-05f, -2.7955726e-05f, -2.0552334e-05f, -1.5109548e-05f,
        -1.1108152e-05f, -8.166428e-06f, -6.003748e-06f, -3.829358e-06f, -2.069696e-06f,
        -1.118632e-06f, -6.046e-07f, -2.51695e-07f, -7.3525e-08f, -2.1478e-08f,
        -6.274e-09f, -1.184e-09f, -1.01e-10f, -9e-12f, -1e-12f, 0.0f
    };
    
    private DecayScorer()
    {
    }
    
    // Piecewise-linear lookup: value at the bucket start plus slope times the offset into the bucket.
    private float evaluate(long age, float[] table, float[] slopes)
    {
        long units;
        // Age is reduced to units of 65536 so that ageBucket and scaleBits work on a coarser
        // scale; a zero or negative age reads the value at the start of bucket 0.
        if (age > 0L) {
            units = age >> 16;
        } else {
            units = 0L;
        }
        
        int bucket;
        long offset;
        
        if (units == 0L) {
            bucket = 0;
            offset = 0L;
        } else {
            bucket = ageBucket(units);
            // ageBucket returns 21 once units reach 256 << 10, which is past the end of the
            // tables, so very old ages score 0.
            if (bucket > 20) {
                return 0.0f;
            }
            // Worked example: units 5000 gives bucket 1, whose start is scaleBits(1) << 10 = 4096,
            // so offset is 904 and the short-term result is expTable[1] + 904 * expSlopes[1].
            offset = units - (scaleBits(bucket) << 10);
        }
        
        float base = table[bucket];
        return (float)offset * slopes[bucket] + base;
    }
    
    private int bucketOf(float value)
    {
        // Maps a score to a band: below 0 is 0, [0, 0.5) is 1, [0.5, 0.8) is 2, [0.8, 1.2) is 3,
        // and 1.2 or more is 4. reclaimBytes takes bands 0 and 1 at once.
        if (value < 0.0f) {
            return 0;
        } else if (value < 0.5) {
            return 1;
        } else if (value < 0.8) {
            return 2;
        } else if (value < 1.2) {
            return 3;
        } else {
            return 4;
        }
    }
    
    /**
     * Lists the chosen items in the order Sorts.sort leaves their ids and passes them as
     * StyleSource values to getSignature; that long is what both reclaim methods return.
     */
    private long computeCost(IntObjectMap map)
    {
        NativeMenuSource source = (NativeMenuSource) MemoryCache.getCached(2);
        IntList ids = new IntList(map.size());
        ids.addAll(map.entryIterator());
        Sorts.sort(ids);
        
        ObjectList styles = new ObjectList(ids.size());
        for (int i = 0; i < ids.size(); ++i) {
            int id = ids.get(i);
            styles.add((StyleSource) map.get(id));
        }
        
        return source.getSignature(styles, true, false);
    }
    
    public static synchronized DecayScorer getInstance()
    {
        if (instance == null) {
            instance = new DecayScorer();
        }
        return instance;
    }
    
    /**
     * Maps a weight code to a score bonus: -1 gives -2, 4 gives 0.5, 5 gives 1, and any other code
     * gives 0.
     */
    public float weightFor(int weight)
    {
        switch (weight) {
        case -1:
            return -2.0f;
        case 4:
            return 0.5f;
        case 5:
            return 1.0f;
        default:
            return 0.0f;
        }
    }
    
    public float scoreOf(MediaItem2 item)
    {
        long now = System.currentTimeMillis();
        long lastAccess = item.getLastAccess();
        long created = item.getCreated();
        float weight = (float)weightFor(item.getWeight());
        // Example: a weight-5 item with age 0 scores 1.2 + 1.0 = 2.2, which is band 4. A negative
        // lastAccess leaves out the long-term term.
        float score = shortTermScore(now - created) + weight;
        if (lastAccess >= 0L) {
            score += longTermScore(now - lastAccess);
        }
        
        return score;
    }
    
    public int ageBucket(long l)
    {
        // v is l >> 10. v 0-31 gives buckets 0-7 in steps of 4, 32-63 gives 8-11 in steps of 8,
        // 64-127 gives 12-15 in steps of 16, 128-255 gives 16-19 in steps of 32, and 256 or more
        // gives 21. For example, v 40 is bucket 9.
        int v = (int)(l >> 10);
        if (v == 0) {
            return 0;
        } else if (v < 32) {
            return v >> 2;
        } else if (v < 64) {
            return (v >> 3) + 4;
        } else if (v < 128) {
            return (v >> 4) + 8;
        } else if (v < 256) {
            return (v >> 5) + 12;
        } else {
            return 21;
        }
    }
    
    public long reclaimBytes(long byteBudget, int maxCount)
    {
        // Starts with every id from getSelectedIndices that loads without ErrorCodeException,
        // summing getKey into accumulated. If that sum already meets byteBudget, maxCount is not
        // checked and those items are returned at once.
        NativeMenuSource source = (NativeMenuSource) MemoryCache.getCached(2);
        int[] activeIds = source.getSelectedIndices();
        IntObjectMap selected = new IntObjectMap(activeIds.length);
        long accumulated = 0L;
        
        for (int i = 0; i < activeIds.length; ++i) {
            int id = activeIds[i];
            try {
                MediaItem2 item = source.getMediaItem(id, true);
                long bytes = source.getKey(item);
                accumulated += bytes;
                selected.put(id, item);
            } catch (ErrorCodeException e) {
                AppLog.logException(10, "doCleanup", e);
            }
        }
        
        if (accumulated >= byteBudget) {
            return computeCost(selected);
        }
        
        // Low-scoring items are selected at once; the rest are grouped by score for a second pass.
        Hashtable buckets = new Hashtable();
        boolean done = false;
        int[] inactiveIds = source.getIndices();
        
        for (int i = 0; i < inactiveIds.length; ++i) {
            int id = inactiveIds[i];
            try {
                MediaItem2 item = source.getMediaItem(id, true);
                long bytes = source.getKey(item);
                // Disabled or locked items are never chosen.
                if (!item.isEnabled() || item.isLocked()) {
                    continue;
                }
                
                float score = scoreOf(item);
                int bucketIdx = bucketOf(score);
                
                // Bands 0 and 1 (scores below 0.5) are added unless an equal item is already
                // chosen, such as one taken from the selected list.
                if (bucketIdx <= 1) {
                    boolean alreadySelected = false;
                    Enumeration enumeration = selected.elements();
                    while (enumeration.hasMoreElements()) {
                        if (enumeration.nextElement().equals(item)) {
                            alreadySelected = true;
                            break;
                        }
                    }
                    
                    if (!alreadySelected) {
                        accumulated += bytes;
                        selected.put(id, item);
                    }
                } else {
                    // Other items are grouped under their exact score, so items with equal scores
                    // share one IntList in visiting order.
                    Float k = new Float(score);
                    IntList list = (IntList) buckets.get(k);
                    if (list == null) {
                        list = new IntList();
                        buckets.put(k, list);
                    }
                    list.add(id);
                }
            } catch (ErrorCodeException e) {
                AppLog.logException(10, "doCleanup", e);
            }
            
            // The loop ends early only when the getKey sum reaches byteBudget and at least
            // maxCount items are chosen; otherwise every id is visited.
            if (accumulated >= byteBudget && selected.size() >= maxCount) {
                done = true;
                break;
            }
        }
        
        if (!done) {
            // Take the grouped items in score order until both limits are met.
            ObjectList sortedKeys = new ObjectList(buckets.size());
            sortedKeys.addAll(buckets.keys());
            Sorts.sort(sortedKeys, new FloatComparator());
            
            for (int i = 0; i < sortedKeys.size(); ++i) {
                Float k = (Float) sortedKeys.get(i);
                IntList ids = (IntList) buckets.get(k);
                
                for (int j = 0; j < ids.size(); ++j) {
                    int id = ids.get(j);
                    try {
                        MediaItem2 item = source.getMediaItem(id, true);
                        long bytes = source.getKey(item);
                        // Grouped items are added without the equality check used for bands 0 and
                        // 1.
                        selected.put(id, item);
                        accumulated += bytes;
                    } catch (ErrorCodeException e) {
                        AppLog.logException(10, "doCleanup", e);
                    }
                    
                    if (accumulated >= byteBudget && selected.size() >= maxCount) {
                        done = true;
                        break;
                    }
                }
                
                if (done) break;
            }
        }
        
        return computeCost(selected);
    }
    
    public float shortTermScore(long l)
    {
        return evaluate(l, expTable, expSlopes);
    }
    
    public float longTermScore(long l)
    {
        return evaluate(l, slowExpTable, slowExpSlopes);
    }
    
    /**
     * Bucket offset helper: below 8 it returns l << 2, and above that it subtracts 4, 8 or 12
     * before shifting left by 3, 4 or 5.
     */
    protected long scaleBits(long l)
    {
        // Gives the first v value of a bucket, matching ageBucket's ranges: bucket 9 gives (9 - 4)
        // << 3 = 40, and bucket 16 gives (16 - 12) << 5 = 128.
        if (l < 8L) {
            return l << 2;
        } else if (l < 12L) {
            return l - 4L << 3;
        } else if (l < 16L) {
            return l - 8L << 4;
        } else {
            return l - 12L << 5;
        }
    }
    
    public long reclaimForCount(long byteLimit)
    {
        NativeMenuSource source = (NativeMenuSource) MemoryCache.getCached(2);
        int count = source.getCount();
        int budget;
        // Picks maxCount from the source's item count: up to 10 gives 2, 11-20 gives 3, 21-30
        // gives 4, 31-60 gives 5, 61-100 gives 6, and more gives 7. For example, 45 items allow 5.
        if (count <= 10) {
            budget = 2;
        } else if (count <= 20) {
            budget = 3;
        } else if (count <= 30) {
            budget = 4;
        } else if (count <= 60) {
            budget = 5;
        } else if (count <= 100) {
            budget = 6;
        } else {
            budget = 7;
        }
        return reclaimBytes(byteLimit, budget);
    }
}
