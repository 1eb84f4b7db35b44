/*
 * Shows an array of styles as RecyclerView rows, each with the style's picture and text, and marks
 * one row as chosen. A tap stores the row's adapter position in selectedIndex and rebinds all
 * rows, so that row gets colorSelected and every other row gets colorDefault. It then passes the
 * position to the listener. No row is marked until the first tap.
 */
package talsavel.fillartphotoeditor.technology.AppContent.ApplyEffectLib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import talsavel.fillartphotoeditor.technology.R;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    public interface NeuralIndexChangedListener {
        void onIndexChanged(int index);
    }

    private Context context;
    private ApplyEffectActivity.StyleModel[] styleList;
    private NeuralIndexChangedListener listener;
    private int colorDefault;
    private int colorSelected;
    /**
     * -1 stands for no chosen row; no adapter position equals it, so every row starts with
     * colorDefault.
     */
    private int selectedIndex = -1;

    public EffectAdapter(Context context, ApplyEffectActivity.StyleModel[] styleList,
                         NeuralIndexChangedListener listener, int colorDefault, int colorSelected) {
        this.context = context;
        this.styleList = styleList;
        this.listener = listener;
        this.colorDefault = colorDefault;
        this.colorSelected = colorSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageResource(styleList[position].getDrawable());
        holder.textView.setText(styleList[position].getText());
        // Both colours are set on each bind because rows are recycled; setting only the chosen
        // colour would leave a stale highlight on a reused row.
        holder.itemView.setBackgroundColor(position == selectedIndex ? colorSelected : colorDefault);
    }

    @Override
    public int getItemCount() {
        return styleList.length;
    }

    /**
     * Non-static, so a tap can write the adapter's selectedIndex and reach its listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.effect_image);
            textView = itemView.findViewById(R.id.effect_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectedIndex = getAdapterPosition();
            notifyDataSetChanged();
            // The listener is called on every tap, also when the row already chosen is tapped
            // again.
            listener.onIndexChanged(selectedIndex);
        }
    }
}
