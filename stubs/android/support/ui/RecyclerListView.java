// Stands in for the missing helper UI library android.support (no registry serves it); written from its callers.
package android.support.ui;

import android.content.Context;
import android.support.attach.CallArrayListView;
import android.support.tool.ArrayList;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical RecyclerView whose item views come from a factory. */
public class RecyclerListView<T> extends RecyclerView {
    private CallArrayListView<T> itemView;

    public RecyclerListView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public RecyclerListView<T> onGetArrayListView(CallArrayListView<T> c) {
        itemView = c;
        return this;
    }

    /** A new adapter each time, so no view made for an old list is reused. */
    public void setContent(ArrayList<T> list) {
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
                View view = itemView.run(position, list, parent);
                if (view.getLayoutParams() == null) view.setLayoutParams(new LayoutParams(Pos.MATCH, Pos.CONTENT));
                return new ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        });
    }
}
