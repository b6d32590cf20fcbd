/*
 * Shows folders as cards and reports the tapped folder's id and name to the OnSetFolder callback
 * given at construction. setData replaces the list and redraws every row; until it is called the
 * list is empty and no rows appear.
 */
package ua.valretor.android.app.ui.fragment.apply.abroad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ua.valretor.android.app.R;
import ua.valretor.android.app.ui.view.RubikTextView;

public class ShipGroupeAdapter extends RecyclerView.Adapter<ShipGroupeAdapter.ShipGroupe> {


    private Context context;
    private List<Folder> folders = new ArrayList<>();
    private OnSetFolder selector;

    public ShipGroupeAdapter( Context context, OnSetFolder selector){
        this.context = context;
        this.selector=selector;
    }

    @NonNull
    @Override
    public ShipGroupe onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShipGroupe(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShipGroupe holder, int position) {
        // The click listener captures this position's folder, so a recycled holder reports the
        // folder it was last bound to.
        Folder folder = folders.get(position);
        holder.tvNameFolder.setText(folder.getName());
        holder.cvMain.setOnClickListener(view->selector.onFolder(folder.getId(), folder.getName()));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Keeps the caller's list itself; later changes to it appear only after another notify call.
     */
    public void setData(List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    /**
     * Finds the card and text view once per inflated row, so binding only sets text and the
     * listener.
     */
    public static class ShipGroupe extends RecyclerView.ViewHolder{

        public CardView cvMain;
        public RubikTextView tvNameFolder;

        public ShipGroupe(@NonNull View itemView) {
            super(itemView);

            cvMain=itemView.findViewById(R.id.cvMain);
            tvNameFolder=itemView.findViewById(R.id.tvNameFolder);
        }
    }

    public interface OnSetFolder{
        void onFolder(String id, String name);
    }
}
