/*
 * Grid adapter for the bookshelf: one header cell at position 0, then one cell per StringPair in
 * books. Every position after 0 maps to books index position - 1 for binding, ids and clicks. Book
 * cells show the pair's first value in the typeface from the asset "font.ttf", and a tap sends the
 * pair to OnBookClickListener. The header holder only looks up its dot view, and onBindViewHolder
 * does not bind it.
 */
package masterpiece.classic.book.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import book.classic.literature.shuihuzhuan.R;

import java.util.List;

import masterpiece.classic.book.model.StringPair;

public final class BookshelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;

    private static final int TYPE_BOOK = 1;

    private Activity activity;

    /**
     * While null, only the header cell is shown.
     */
    public List<StringPair> books;

    public BookshelfAdapter(Activity activity) {
        this.activity =  activity;
        // Stable ids come from getItemId: the hash of each book's second value, and the hash of a
        // fixed string for the header, so the second values must be distinct.
        this.setHasStableIds(true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // 创建视图
            View layout = inflater.inflate(R.layout.view_header_bookshelf, parent, false);
            return new BookshelfAdapter.HighlightHolder(layout);

        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View layout = inflater.inflate(R.layout.grid_item_book, parent, false);
            return new BookshelfAdapter.ShelfBookHolder(layout);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BOOK) {
            BookshelfAdapter.ShelfBookHolder shelfBookHolder = (BookshelfAdapter.ShelfBookHolder) holder;
            // Example: position 1 binds books.get(0).
            StringPair book = books.get(position - 1);
            String bookName = book.first;
            shelfBookHolder.nameText.setText(bookName);
            // The typeface is created from the asset file again on every bind of a book cell.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font.ttf");
            shelfBookHolder.nameText.setTypeface(typeface);
        }
    }

    @Override
    public final int getItemCount() {
        // The header always counts as one item; e.g. 7 books give 8 items.
        return books == null ? 1 : books.size() + 1;
    }

    @Override
    public final long getItemId(int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            return "HeaderView".hashCode();

        } else {
            StringPair book = books.get(position - 1);
            return book.second.hashCode();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 is the header. BookshelfActivity's span lookup compares against 1, the
        // value of TYPE_BOOK, to give books a single column.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_BOOK;
    }
    
    public OnBookClickListener listener;

    public interface OnBookClickListener {
        void onBookClicked(BookshelfAdapter adapter, StringPair book);
    }

    /*package*/ final class HighlightHolder extends RecyclerView.ViewHolder {
        ImageView highlightDot;

        HighlightHolder(View itemView) {
            super(itemView);
            highlightDot = itemView.findViewById(R.id.iv_highlight_dot);
        }
    }
    
    /*package*/ final class ShelfBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        
        TextView nameText;

        ShelfBookHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            BookshelfAdapter adapter = BookshelfAdapter.this;
            // Adapter的position必须是减1的
            int adapterPosition = getAdapterPosition() - 1;
            OnBookClickListener l = adapter.listener;
            // A NO_POSITION result (-1) becomes -2 after the shift, so the click is dropped
            // instead of indexing the list.
            if (l != null && adapterPosition >= 0) {
                l.onBookClicked(adapter, adapter.books.get(adapterPosition));
            }
        }
    }

}
