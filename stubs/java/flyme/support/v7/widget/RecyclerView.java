/*
 * Stand-in for the UI library's RecyclerView, on the platform ListView: the adapter's holders are
 * created, bound and recycled by the list, their views report attach and detach to the adapter,
 * and scrolling is reported to the scroll listeners (state 0 idle, 1 dragging, 2 settling).
 * Nested types keep the library's obfuscated names: a adapter, v holder, m scroll listener,
 * o recycler, s state.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ListView {
    private static final int VIEW_TYPE_COUNT = 8;

    private a adapter;
    private LinearLayoutManager layoutManager;
    final List<m> scrollListeners = new ArrayList<>();
    final List<u> decorations = new ArrayList<>();
    private final Map<View, v> holders = new HashMap<>();
    private int lastFirst = -1;
    private int lastTop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                for (m listener : new ArrayList<>(scrollListeners)) {
                    listener.onScrollStateChanged(RecyclerView.this, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                reportScroll(first);
            }
        });
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(a adapter) {
        if (this.adapter != null) {
            this.adapter.onDetachedFromRecyclerView(this);
        }
        this.adapter = adapter;
        adapter.bridge.notifyDataSetChanged();
        setAdapter(adapter.bridge);
        adapter.onAttachedToRecyclerView(this);
    }

    /** The holder shown at an adapter position, or null when it is not laid out. */
    v holderAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child == null ? null : holders.get(child);
    }

    @Override
    protected void layoutChildren() {
        if (layoutManager == null) {
            super.layoutChildren();
        } else {
            layoutManager.onLayoutChildren(new o(), new s());
        }
    }

    void layoutListChildren() {
        super.layoutChildren();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return canScroll() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll() && super.onTouchEvent(event);
    }

    private boolean canScroll() {
        return layoutManager == null || layoutManager.canScrollVertically();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (u decoration : decorations) {
            decoration.draw(canvas, this);
        }
    }

    private void reportScroll(int first) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        int top = child.getTop();
        int dy = lastFirst < 0 ? 0 : lastTop - top + (first - lastFirst) * child.getHeight();
        lastFirst = first;
        lastTop = top;
        // Scrolling with no net movement is not reported, while the support library also calls
        // onScrolled with 0, 0 after a layout; dy is estimated from the current first row's
        // height, e.g. first 3 to 4, top -10 to -5, height 100 gives -10 + 5 + 100 = 95.
        if (dy != 0) {
            for (m listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, 0, dy);
            }
        }
    }

    public abstract static class a<VH extends v> {
        final BaseAdapter bridge = new BaseAdapter() {
            private final List<Integer> types = new ArrayList<>();
            private int count;

            /** Like the library's list, lays out from the count taken when last told of a change. */
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public void notifyDataSetChanged() {
                count = getItemCount();
                super.notifyDataSetChanged();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return VIEW_TYPE_COUNT;
            }

            @Override
            public int getItemViewType(int position) {
                Integer type = a.this.getItemViewType(position);
                if (!types.contains(type)) {
                    types.add(type);
                }
                // Types are numbered in the order first seen and wrap at eight: the ninth distinct
                // type gets 8 % 8 = 0 and shares recycled views with the first, while the support
                // library keeps a separate pool for each type with no limit.
                return types.indexOf(type) % VIEW_TYPE_COUNT;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclerView list = (RecyclerView) parent;
                VH holder = (VH) list.holders.get(convertView);
                if (holder == null) {
                    final VH created = onCreateViewHolder(parent, a.this.getItemViewType(position));
                    holder = created;
                    list.holders.put(created.itemView, created);
                    created.itemView.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                            a.this.onViewAttachedToWindow(created);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            a.this.onViewDetachedFromWindow(created);
                        }
                    });
                }
                holder.position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public final void notifyDataSetChanged() {
            bridge.notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int start, int count) {
            // Rebinds every row, not just the given range, unlike the support library.
            bridge.notifyDataSetChanged();
        }
    }

    public static class v {
        public final View itemView;
        int position = -1;

        public v(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The position of the last bind, kept after data changes until the row is bound again; the
         * support library gives -1 (NO_POSITION) while changes are pending.
         */
        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class m {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** The recycler handed to a layout pass. */
    public static class o {
    }

    /** The state handed to a layout pass. */
    public static class s {
    }
}
