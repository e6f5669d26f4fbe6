/*
 * Shows a dialog with three bar charts that compare the user's altitude, distance and speed with
 * the top values. newInstance turns a FlightStats into text with its toString and stores it in the
 * argument bundle. onCreateDialog parses that text back into a JSONObject and gives each chart one
 * user bar at x=0 and one top bar at x=1. If parsing fails, the error is logged and the dialog
 * still shows the inflated layout, with the charts from the failing key onward left empty.
 */
package hu.quavitec.dh4djii.View;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import hu.quavitec.dh4djii.R;
import hu.quavitec.dh4djii.View.model.FlightStats;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparisonChartDialog extends DialogFragment {

    private BarChart altChart;
    private BarChart distChart;
    private BarChart speedChart;

    /**
     * The stats travel through the Bundle as text, so the key names written by
     * FlightStats.toString must match the getInt keys read in onCreateDialog.
     */
    public static ComparisonChartDialog newInstance(String title, FlightStats data) {
        ComparisonChartDialog frag = new ComparisonChartDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("data", data.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = getArguments().getString("title");
        String data = getArguments().getString("data");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_vs,null);

        altChart = view.findViewById(R.id.barchart_alt);
        distChart = view.findViewById(R.id.barchart_dist);
        speedChart = view.findViewById((R.id.barchart_speed));
        // These start at 0 and are replaced by the parsed values; each one is auto-unboxed to a
        // float when it becomes a BarEntry.
        Integer userAlt=0, topAlt=0, userDist=0, topDist=0, userSpeed=0, topSpeed=0;
        // user's bars are green, top record bars are orange
        int ours = ContextCompat.getColor(getContext(), android.R.color.holo_green_light);
        int theirs = ContextCompat.getColor(getContext(), android.R.color.holo_orange_light);
        JSONObject json;
        // The three charts are built in order (altitude, distance, speed) inside one try. A
        // missing or non-numeric key stops every chart after it: a null topDist prints as
        // "topDist:null", getInt throws JSONException, and only the altitude chart gets data.
        try {
            json = new JSONObject(data);
            userAlt = json.getInt("userAlt");
            topAlt = json.getInt("topAlt");
            List<BarEntry> userAltEntries = new ArrayList<>();
            // The user and top bars sit in separate data sets so each can have its own colour and
            // legend label; their x positions 0 and 1 keep them side by side.
            userAltEntries.add(new BarEntry(0, userAlt));
            List<BarEntry> topAltEntries = new ArrayList<>();
            topAltEntries.add(new BarEntry(1, topAlt));
            BarDataSet userAltSet = new BarDataSet(userAltEntries,  getString(R.string.you) );
            userAltSet.setColor(ours);
            BarDataSet topAltSet = new BarDataSet(topAltEntries, getString(R.string.top));
            topAltSet.setColor(theirs);
            BarData barData = new BarData(userAltSet, topAltSet);
            // A width of 0.9 x-units leaves a 0.1 gap between the bars at x=0 and x=1.
            barData.setBarWidth(0.9f);
            // The left axis starts at 0 so bar heights are measured from zero and not from the
            // smaller value. The right axis and x axis are hidden, and the legend labels tell the
            // two bars apart.
            altChart.getAxisLeft().setAxisMinimum(0f);
            altChart.getAxisRight().setEnabled(false);
            altChart.getXAxis().setEnabled(false);
            altChart.setData(barData);
            Description description = new Description();
            description.setText(getString(R.string.altitude_record));
            altChart.setDescription(description);
            // Bars grow upward over 1000 ms when the chart is first drawn.
            altChart.animateY(1000);

            userDist = json.getInt("userDist");
            topDist = json.getInt("topDist");
            List<BarEntry> userDistEntries = new ArrayList<>();
            userDistEntries.add(new BarEntry(0, userDist));
            List<BarEntry> topDistEntries = new ArrayList<>();
            topDistEntries.add(new BarEntry(1, topDist));
            BarDataSet userDistSet = new BarDataSet(userDistEntries, getString(R.string.you));
            userDistSet.setColor(ours);
            BarDataSet topDistSet = new BarDataSet(topDistEntries, getString(R.string.top));
            topDistSet.setColor(theirs);
            BarData barDataDist = new BarData(userDistSet, topDistSet);
            barDataDist.setBarWidth(0.9f);
            distChart.getAxisLeft().setAxisMinimum(0f);
            distChart.getAxisRight().setEnabled(false);
            distChart.getXAxis().setEnabled(false);
            distChart.setData(barDataDist);
            description = new Description();
            description.setText(getString(R.string.dist_record));
            distChart.setDescription(description);
            distChart.animateY(1000);

            userSpeed = json.getInt("userSpeed");
            topSpeed = json.getInt("topSpeed");
            List<BarEntry> userSpeedEntries = new ArrayList<>();
            userSpeedEntries.add(new BarEntry(0, userSpeed));
            List<BarEntry> topSpeedEntries = new ArrayList<>();
            topSpeedEntries.add(new BarEntry(1, topSpeed));
            BarDataSet userSpeedSet = new BarDataSet(userSpeedEntries, getString(R.string.you));
            userSpeedSet.setColor(ours);
            BarDataSet topSpeedSet = new BarDataSet(topSpeedEntries, getString(R.string.top));
            topSpeedSet.setColor(theirs);
            BarData barDataSpeed = new BarData(userSpeedSet, topSpeedSet);
            barDataSpeed.setBarWidth(0.9f);
            speedChart.getAxisLeft().setAxisMinimum(0f);
            speedChart.getAxisRight().setEnabled(false);
            speedChart.getXAxis().setEnabled(false);
            speedChart.setData(barDataSpeed);
            description = new Description();
            description.setText(getString(R.string.speed_record));
            speedChart.setDescription(description);
            speedChart.animateY(1000);

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // The view is set whether or not parsing succeeded.
        builder.setView(view);

        return builder.create();
    }

}
