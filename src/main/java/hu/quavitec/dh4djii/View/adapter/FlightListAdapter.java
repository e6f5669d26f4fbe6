/*
 * Turns a list of FlightRecord into list_droneflight_item rows that show start time, place, end
 * time and duration, formatted through PreferenceStore. The adapter keeps its own items reference,
 * so getCount, getItem, getItemId and getView all read that list, and setItems swaps it without
 * changing the list given to ArrayAdapter's constructor. A null list counts as empty.
 */
package hu.quavitec.dh4djii.View.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.quavitec.dh4djii.PreferenceStore;
import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.View.model.FlightRecord;

import java.util.List;

public class FlightListAdapter extends ArrayAdapter<FlightRecord> {

    private List<FlightRecord> items;
    private Context context;

    public FlightListAdapter(List<FlightRecord> items, Context context) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.items = items;
        this.context = context;

    }

    /**
     * Only replaces the reference; rows already shown change after the adapter is told its data
     * changed, for example with notifyDataSetChanged.
     */
    public void setItems(List<FlightRecord> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getView, which reads items without a null check, is never
        // asked for a row.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public FlightRecord getItem(int position) {
        if (items != null) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (items != null) {
            // FlightRecord does not override hashCode, so the id is based on object identity: the
            // same flight loaded into two objects gets two different ids.
            return items.get(position).hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is and only its texts are overwritten below; a new row is
        // inflated only when none is offered.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_droneflight_item, null);
        }

        FlightRecord item = items.get(position);

        TextView tv = view.findViewById(R.id.droneflight_item_start);
        tv.setText(PreferenceStore.formatDate(item.getStartTime()));

        tv = view.findViewById(R.id.droneflight_item_place);
        tv.setText(item.getPlace());

        tv = view.findViewById(R.id.droneflight_item_end);
        tv.setText(PreferenceStore.formatDate(item.getEndTime()));

        tv = view.findViewById(R.id.droneflight_duration);
        tv.setText(PreferenceStore.formatDuration(item.getDuration()));

        return view;

    }
}
