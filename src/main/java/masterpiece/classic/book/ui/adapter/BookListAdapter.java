/*
 * RecyclerView adapter for a list of books with an optional header row at position 0. When
 * showHeader is true, every adapter position is one past its index in books, and toDataPosition
 * removes that shift for binding, ids and clicks. Rows use one of three view types, each with its
 * own layout: the header, the book whose id equals the last-read id stored in MainPrefs, and all
 * other books. Clicks on the header icons and on book rows go to the public ActionListener, which
 * the host sets after construction.
 */
package masterpiece.classic.book.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import book.classic.literature.shuihuzhuan.R;

import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

import masterpiece.classic.book.model.Book;
import masterpiece.classic.book.util.MainPrefs;

public final class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ThinkRecyclerView.EmptyCondition {
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_LAST_READ = 2;
    private static final int VIEW_TYPE_NORMAL = 3;
    
    private Activity activity;
    private boolean showHeader;
    /**
     * Set directly by the host; null is treated as an empty list and gives no book rows.
     */
    public List<Book> books;

    public BookListAdapter(Activity activity, boolean showHeader) {
        this.activity = activity;
        // Stable ids come from getItemId: a fixed hash for the header and Book.id for each book,
        // so book ids must be distinct and must not equal the header's value.
        this.setHasStableIds(true);
        this.showHeader = showHeader;
    }

    @Override
    public final boolean isEmpty() {
        List<Book> books = this.books;
        // With the header on, the list still counts as empty when it has no books, even though
        // getItemCount returns 1.
        return books == null || books.isEmpty();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View layout = inflater.inflate(R.layout.view_header_main, parent, false);
            return new HeaderViewHolder(layout);

        } else {
            View layout;
            if (viewType == VIEW_TYPE_LAST_READ) {
                layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_last_visited_book_menu, parent, false);
            } else {
                layout = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_book_menu, parent, false);
            }
            return new BookViewHolder(layout);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The header's dot stays visible until MainPrefs records a bookshelf click.
            if (!MainPrefs.hasClickedBookshelf(activity)) {
                viewHolder.highlightDot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.highlightDot.setVisibility(View.GONE);
            }

        } else {
            // Example: with showHeader true, adapter position 3 binds books.get(2).
            int dataPosition = toDataPosition(position);
            BookListAdapter.BookViewHolder viewHolder = (BookListAdapter.BookViewHolder) holder;
            Book book = books.get(dataPosition);

            String title = book.title;
            viewHolder.titleText.setText(title);

            String previewText = book.subtitle;
            // The subtitle is preferred; when it is null or empty the book's content is shown
            // instead.
            if (!TextUtils.isEmpty(previewText)) {
                viewHolder.previewText.setText(previewText);
            } else {
                viewHolder.previewText.setText(book.content);
            }

            viewHolder.lengthText.setText(String.valueOf(book.contentLength));
            // INVISIBLE rather than GONE keeps each icon's space, so rows line up whether or not a
            // book is a favourite or read.
            viewHolder.favIcon.setVisibility(book.isFavorite ? View.VISIBLE : View.INVISIBLE);
            viewHolder.readIcon.setVisibility(book.isRead ? View.VISIBLE : View.INVISIBLE);

            // The last row (by adapter position, header or not) has no divider.
            boolean isLast = position == getItemCount() - 1;
            viewHolder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final long getItemId(int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_HEADER) {
            // The header's id is the hash of a fixed string, so it is the same on every call.
            return "Header".hashCode();
        } 
        int dataPosition = toDataPosition(position);
        long itemId = books.get(dataPosition).id;
        return itemId;
    }

    @Override
    public final int getItemCount() {
        if (showHeader) {
            // The header adds one row even when the list is null; e.g. 5 books give 6 items with
            // the header and 5 without.
            return books == null ? 1 : books.size() + 1;
        }
        return books == null ? 0 : books.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The header exists only at position 0 and only when enabled.
        if (showHeader && position == 0) {
            return VIEW_TYPE_HEADER;
        }

        int dataPosition = toDataPosition(position);
        // The last-read id is read from MainPrefs on every call, so a stored change shows up on
        // the next rebind. -1 is treated as no last-read book, which makes every book a normal
        // row.
        long lastReadBookId = MainPrefs.getLastReadMenuId(activity);

        if (lastReadBookId == -1) {
            return VIEW_TYPE_NORMAL;
        }

        // Only the matching book gets the last-visited layout; both book layouts are bound through
        // the same BookViewHolder.
        if (books.get(dataPosition).id == lastReadBookId) {
            return VIEW_TYPE_LAST_READ;
        }
        return VIEW_TYPE_NORMAL;
    }

    final int toDataPosition(int adapterPosition) {
        // Undoes the header shift; with the header on, position 0 maps to -1, which click handling
        // rejects.
        return showHeader ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * While null, header clicks and row clicks do nothing.
     */
    public ActionListener listener;

    public interface ActionListener {
        void onItemClick(int dataPosition, Book book);
        /**
         * 标题上角详情图标被点击
         */
        void onDetailsClick();
        /**
         * 我的收藏图标被点击
         */
        void onFavClick();
        /**
         * 设置图标被点击
         */
        void onSettingsClick();
        /**
         * 书库图标被点击
         */
        void onBookstoreClick();
    }

    /**
     * Holds the header row. The brief text, the "check more" text and the details icon all report
     * onDetailsClick; the favourite, settings and bookstore icons each map to their own callback.
     */
    final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView briefText;
        TextView checkMoreText;
        ImageView detailsIcon;
        ImageView favIcon;
        ImageView settingsIcon;
        ImageView bookstoreIcon;
        ImageView highlightDot;

        HeaderViewHolder(View itemView) {
            super(itemView);
            
            briefText = itemView.findViewById(R.id.tv_brief_introduction);
            checkMoreText = itemView.findViewById(R.id.tv_check_more);
            detailsIcon = itemView.findViewById(R.id.iv_more_details);
            favIcon = itemView.findViewById(R.id.iv_fav);
            settingsIcon = itemView.findViewById(R.id.iv_settings);
            bookstoreIcon = itemView.findViewById(R.id.iv_bookstore);
            highlightDot = itemView.findViewById(R.id.iv_highlight_dot);

            briefText.setOnClickListener(this);
            checkMoreText.setOnClickListener(this);
            detailsIcon.setOnClickListener(this);
            favIcon.setOnClickListener(this);
            settingsIcon.setOnClickListener(this);
            bookstoreIcon.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (view == detailsIcon || view == checkMoreText || view == briefText) {
                if (listener != null) {
                    listener.onDetailsClick();
                }
            } else if (view == favIcon) {
                if (listener != null) {
                    listener.onFavClick();
                }
            } else if (view == settingsIcon) {
                if (listener != null) {
                    listener.onSettingsClick();
                }
            } else if (view == bookstoreIcon) {
                if (listener != null) {
                    listener.onBookstoreClick();
                }
            }
        }
    }

    final class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView previewText;
        TextView lengthText;
        ImageView favIcon;
        ImageView readIcon;
        View divider;

        BookViewHolder(View itemView) {
            super(itemView);
            
            titleText = itemView.findViewById(R.id.tv_title);
            previewText = itemView.findViewById(R.id.tv_preview);
            lengthText = itemView.findViewById(R.id.tv_length);
            favIcon = itemView.findViewById(R.id.iv_is_fav);
            readIcon = itemView.findViewById(R.id.iv_is_read);

            divider = itemView.findViewById(R.id.v_divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            BookListAdapter adapter = BookListAdapter.this;
            // getAdapterPosition can return NO_POSITION (-1) while a row is being removed or
            // rebound, which gives a negative index. The bounds checks drop such clicks instead of
            // reading outside the list.
            int dataPosition = adapter.toDataPosition(getAdapterPosition());
            if (dataPosition < 0) {
                return;
            }
            if (dataPosition >= adapter.books.size()) {
                return;
            }
            if (adapter.listener == null) {
                return;
            }
            Book book = adapter.books.get(dataPosition);
            adapter.listener.onItemClick(dataPosition, book);
        }
    }
}
