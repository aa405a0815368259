package com.netease.epay.recyclerview.widget;

import static com.netease.epay.recyclerview.widget.ViewInfoStore.InfoRecord.FLAG_APPEAR;
import static com.netease.epay.recyclerview.widget.ViewInfoStore.InfoRecord.FLAG_DISAPPEARED;
import static com.netease.epay.recyclerview.widget.ViewInfoStore.InfoRecord.FLAG_POST;
import static com.netease.epay.recyclerview.widget.ViewInfoStore.InfoRecord.FLAG_PRE;

class ViewInfoStore {

    /**
     * Layout information recorded for each ViewHolder, with flags telling in which steps it was seen.
     */
    final e.d.g_2<RecyclerView.d0, InfoRecord> mLayoutHolderMap
            = new e.d.g_2<>();

    /**
     * ViewHolders kept off screen, keyed by their id.
     */
    final e.d.d<RecyclerView.d0> mOffScreenHolders =
            new e.d.d<>();

    /**
     * Records the pre layout information of a ViewHolder.
     *
     * @param viewHolder The ViewHolder whose information is being saved
     * @param info       The information to save
     */
    void addToPreLayout(RecyclerView.d0 viewHolder, RecyclerView.m_2.c info) {
        // Reusing an existing record lets flags from different steps accumulate on one record per
        // holder. Only preInfo is replaced.
        InfoRecord record = mLayoutHolderMap.get(viewHolder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(viewHolder, record);
        }
        record.preInfo = info;
        record.flags |= FLAG_PRE;
    }

    /**
     * Marks the ViewHolder as disappeared and stores the given information as its pre layout info.
     *
     * @param holder The ViewHolder whose information is being saved
     * @param info   The information to save
     */
    void addToDisappeared(RecyclerView.d0 holder, RecyclerView.m_2.c info) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(holder, record);
        }
        // This also overwrites any pre layout info recorded earlier for this holder.
        record.flags |= FLAG_DISAPPEARED;
        record.preInfo = info;
    }

    /**
     * Sets only the APPEAR bit and stores no layout info. A holder seen only here reaches process
     * with preInfo null and goes to processAppeared.
     */
    void addToAppearedInPreLayout(RecyclerView.d0 holder) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
                record = InfoRecord.obtain();
                mLayoutHolderMap.put(holder, record);
            }
            record.flags |= FLAG_APPEAR;
    }

    void addOffscreenHolder(long id, RecyclerView.d0 holder) {
        mOffScreenHolders.j(id, holder);
    }

    boolean isAppearedInPreLayout(RecyclerView.d0 holder) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        return record != null && (record.flags & FLAG_APPEAR) != 0;
    }

    /**
     * Checks whether the given ViewHolder is in preLayout list
     *
     * @param viewHolder The ViewHolder whose information is being queried
     * @return True is the ViewHolder is present in preLayout and false otherwise
     */
    boolean isDisappearedInLayout(RecyclerView.d0 viewHolder) {
        InfoRecord record = mLayoutHolderMap.get(viewHolder);
        return record != null && (record.flags & FLAG_PRE) != 0;
    }

    /**
     * Gets the ViewHolder's information from the pre layout list and removes the ViewHolder from the
     * list.
     *
     * @param viewHolder The ViewHolder whose information is being queried
     * @return The information regarding the ViewHolder. It can be null if no such information exists
     * in the map.
     */
    RecyclerView.m_2.c popFromPreLayout(RecyclerView.d0 viewHolder) {
        return popFromLayoutStep(viewHolder, FLAG_PRE);
    }

    /**
     * Gets the ViewHolder's information from the post layout list and removes the ViewHolder from the
     * list.
     *
     * @param viewHolder The ViewHolder whose information is being queried
     * @return The information regarding the ViewHolder. It can be null if no such information exists
     * in the map.
     */
    RecyclerView.m_2.c popFromPostLayout(RecyclerView.d0 viewHolder) {
        return popFromLayoutStep(viewHolder, FLAG_POST);
    }

    private RecyclerView.m_2.c popFromLayoutStep(RecyclerView.d0 holder, int flag) {
        int index = mLayoutHolderMap.indexOfKey(holder);
        if (index < 0) {
            return null;
        }
        final InfoRecord record = mLayoutHolderMap.valueAt(index);
        // Flag values are APPEAR 1, DISAPPEARED 2, PRE 4 and POST 8. A record with flags 12
        // (PRE|POST) popped for PRE keeps 8 and stays mapped. Popping POST next leaves 0, so the
        // record is removed and recycled. Asking for a flag the record lacks returns null and
        // changes nothing.
        if (record != null && (record.flags & flag) != 0) {
            record.flags &= ~flag;
            final RecyclerView.m_2.c result;
            // The result is read before the recycle below, because recycling nulls preInfo and
            // postInfo.
            if (flag == FLAG_PRE) {
                result = record.preInfo;
            } else if (flag == FLAG_POST) {
                result = record.postInfo;
            } else {
                throw new IllegalArgumentException("Must provide flag PRE or POST");
            }
            // if not pre-post flag is left, clear.
            if ((record.flags & (FLAG_PRE | FLAG_POST)) == 0) {
                mLayoutHolderMap.removeAt(index);
                InfoRecord.recycle(record);
            }
            return result;
        }
        return null;
    }

    /**
     * Adds the item information to the post layout list
     *
     * @param viewHolder The ViewHolder whose information is being saved
     * @param info       The information to save
     */
    void addToPostLayout(RecyclerView.d0 viewHolder, RecyclerView.m_2.c info) {
        InfoRecord record = mLayoutHolderMap.get(viewHolder);
        if (record == null) {
            record = InfoRecord.obtain();
            mLayoutHolderMap.put(viewHolder, record);
        }
        record.postInfo = info;
        record.flags |= FLAG_POST;
    }

    /**
     * Removes the ViewHolder from the offscreen holders and drops its layout information.
     *
     * @param holder The ViewHolder to remove
     */
    void removeViewHolder(RecyclerView.d0 holder) {
        // Holders are matched by identity, scanning from the end. Only the first match is removed.
        for (int i = mOffScreenHolders.m() - 1; i >= 0; i--) {
            if (holder == mOffScreenHolders.n(i)) {
                mOffScreenHolders.l(i);
                break;
            }
        }
        // The record is recycled after removal, so a later lookup for this holder finds nothing.
        InfoRecord info = mLayoutHolderMap.remove(holder);
        if (info != null) {
            InfoRecord.recycle(info);
        }
    }

    /**
     * Records dropped here are not returned to the pool.
     */
    void clear() {
        mLayoutHolderMap.clear();
        mOffScreenHolders.b();
    }

    void clearInfoPool() {
        InfoRecord.clearPool();
    }

    /**
     * Hands every recorded ViewHolder to the callback according to its flags and clears the records.
     *
     * @param callback Receives the ViewHolders and their layout information
     */
    void process(ProcessCallback callback) {
        // Walks from the last index down, so removing the current entry leaves the lower indices
        // still to visit in place.
        for (int index = mLayoutHolderMap.size() - 1; index >= 0; index--) {
            // The key is read before removeAt, because afterwards this index no longer refers to
            // this holder.
            final RecyclerView.d0 viewHolder = mLayoutHolderMap.keyAt(index);
            final InfoRecord record = mLayoutHolderMap.removeAt(index);
            // This is tested first because a record with both APPEAR and DISAPPEARED would
            // otherwise fall into the APPEAR-only branch below.
            if ((record.flags & (FLAG_APPEAR | FLAG_DISAPPEARED)) == (FLAG_APPEAR | FLAG_DISAPPEARED)) {
                callback.processAppeared(viewHolder);
            } else if ((record.flags & (FLAG_APPEAR)) != 0) {
                if (record.preInfo == null) {
                    callback.processAppeared(viewHolder);
                } else {
                    callback.processChange(viewHolder, record.preInfo, record.postInfo);
                }
            } else if ((record.flags & (FLAG_PRE | FLAG_POST | FLAG_DISAPPEARED)) == (FLAG_PRE | FLAG_POST | FLAG_DISAPPEARED)) {
                callback.processDisappeared(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & (FLAG_PRE | FLAG_POST)) == (FLAG_PRE | FLAG_POST)) {
                callback.processPersistent(viewHolder, record.preInfo, record.postInfo);
            } else if ((record.flags & FLAG_PRE) != 0) {
                callback.processDisappeared(viewHolder, record.preInfo, null);
            } else if ((record.flags & FLAG_POST) != 0) {
                callback.processAppeared(viewHolder);
            }
            // Every visited record goes back to the pool, so the map is empty when the loop ends.
            InfoRecord.recycle(record);
        }
    }

    RecyclerView.d0 getOffscreenHolder(long id) {
        return mOffScreenHolders.f(id);
    }

    /**
     * Unknown holders are ignored. The record stays mapped even if this leaves its flags at 0.
     */
    void clearAppearedInPreLayout(RecyclerView.d0 holder) {
        InfoRecord record = mLayoutHolderMap.get(holder);
        if (record == null) {
            return;
        }
        record.flags &= ~FLAG_APPEAR;
    }

    public void onViewDetached(RecyclerView.d0 viewHolder) {
        clearAppearedInPreLayout(viewHolder);
    }

    interface ProcessCallback {
        void processDisappeared(RecyclerView.d0 viewHolder, RecyclerView.m_2.c info, RecyclerView.m_2.c postInfo);

        void processAppeared(RecyclerView.d0 viewHolder);

        void processPersistent(RecyclerView.d0 viewHolder, RecyclerView.m_2.c preInfo, RecyclerView.m_2.c postInfo);

        void processChange(RecyclerView.d0 viewHolder, RecyclerView.m_2.c preInfo, RecyclerView.m_2.c postInfo);
    }

    /**
     * Pooled record, one per holder. Callers must not keep a record after passing it to recycle,
     * because it is wiped and obtain may hand it out again.
     */
    static class InfoRecord {

        // pre layout information recorded
        static final int FLAG_PRE = 1 << 2;
        // set by addToAppearedInPreLayout
        static final int FLAG_APPEAR = 1;
        // set by addToDisappeared
        static final int FLAG_DISAPPEARED = 1 << 1;

        // post layout information recorded
        static final int FLAG_POST = 1 << 3;

        static e.g.k.e_2<InfoRecord> sPool = new e.g.k.f_2(20);
        int flags;
        RecyclerView.m_2.c preInfo;
        RecyclerView.m_2.c postInfo;

        private InfoRecord() {
        }

        static InfoRecord obtain() {
            InfoRecord record = sPool.b();
            // When the pool yields nothing a new record is allocated, so obtain never returns
            // null.
            return record == null ? new InfoRecord() : record;
        }

        static void recycle(InfoRecord record) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            sPool.a(record);
        }

        /**
         * Drains the pool by taking records until it yields null.
         */
        static void clearPool() {
            while (sPool.b() != null) ;
        }

    }
}
