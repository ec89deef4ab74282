package ch.drabelia.jasstafel.runden;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.RundenDialog;
import ch.drabelia.jasstafel.RundenDialogInterface;
import ch.drabelia.jasstafel.StatsDialog;

/**
 * The rounds board: the players' names, every round's points (a tap edits the round) and each
 * player's total, kept in the "Runden" settings file. An empty field of a round counts 0.
 */
public class RundenTafel extends Fragment implements RundenDialogInterface, SimpleInputDialog.SimpleDialogListener, View.OnClickListener {
    static final String PREFERENCES = "Runden";
    private static final int MAX_PLAYERS = 8;

    private SharedPreferences preferences;
    private int players;
    private final String[] names = new String[MAX_PLAYERS];
    private final ArrayList<Integer[]> rounds = new ArrayList<>();
    private final int[] totals = new int[MAX_PLAYERS];
    private LinearLayout nameRow, roundRows, totalRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        players = preferences.getInt("Players", 4);
        for (int i = 0; i < MAX_PLAYERS; i++)
            names[i] = preferences.getString("Name" + i, getString(R.string.defplayer, i + 1));
        rounds.clear();
        for (int r = 0; r < preferences.getInt("Rounds", 0); r++) {
            String[] values = preferences.getString("Round" + r, "").split(";");
            Integer[] round = new Integer[MAX_PLAYERS];
            for (int i = 0; i < MAX_PLAYERS; i++)
                round[i] = "null".equals(values[i]) ? null : Integer.valueOf(values[i]);
            rounds.add(round);
        }
        View view = inflater.inflate(R.layout.runden, container, false);
        nameRow = view.findViewById(R.id.names);
        roundRows = view.findViewById(R.id.rounds);
        totalRow = view.findViewById(R.id.totals);
        update();
        return view;
    }

    private void update() {
        String[] cells = new String[players + 1];
        cells[0] = "#";
        System.arraycopy(names, 0, cells, 1, players);
        fill(nameRow, cells, true);
        Arrays.fill(totals, 0);
        roundRows.removeAllViews();
        for (int r = 0; r < rounds.size(); r++) {
            cells[0] = String.valueOf(r + 1);
            for (int i = 0; i < players; i++) {
                Integer points = rounds.get(r)[i];
                cells[i + 1] = points == null ? "" : points.toString();
                if (points != null) totals[i] += points;
            }
            LinearLayout row = new LinearLayout(getActivity());
            fill(row, cells, false);
            row.setTag(r);
            row.setOnClickListener(this);
            roundRows.addView(row);
        }
        cells[0] = "Σ";
        for (int i = 0; i < players; i++)
            cells[i + 1] = String.valueOf(totals[i]);
        fill(totalRow, cells, false);
    }

    private void fill(LinearLayout row, String[] cells, boolean clickable) {
        row.removeAllViews();
        for (int i = 0; i < cells.length; i++) {
            TextView cell = new TextView(getActivity());
            cell.setText(cells[i]);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 0.5f : 1));
            if (clickable && i > 0) {
                cell.setTag(i - 1);
                cell.setOnClickListener(this);
            }
        }
    }

    private void save() {
        SharedPreferences.Editor editor = preferences.edit().putInt("Players", players).putInt("Rounds", rounds.size());
        for (int i = 0; i < MAX_PLAYERS; i++)
            editor.putString("Name" + i, names[i]);
        for (int r = 0; r < rounds.size(); r++)
            editor.putString("Round" + r, TextUtils.join(";", rounds.get(r)));
        editor.apply();
        update();
    }

    @Override
    public void onClick(View v) {
        int i = (Integer) v.getTag();
        if (v.getParent() != nameRow) {
            openRound(i);
            return;
        }
        SimpleInputDialog dialog = new SimpleInputDialog();
        dialog.setTarget(this);
        dialog.setArguments(i, 0, names[i]);
        dialog.show(getFragmentManager(), getString(R.string.enterplayername));
    }

    /**
     * Opens RundenDialog for round item, or for a new round if item is -1.
     */
    void openRound(int item) {
        RundenDialog dialog = new RundenDialog();
        Bundle args = new Bundle();
        args.putStringArray("Names", names);
        args.putInt("Players", players);
        args.putInt("RoundTotal", 157);
        args.putInt("Item", item);
        args.putString("Points", item < 0 ? "" : TextUtils.join(";", rounds.get(item)));
        dialog.setArguments(args);
        dialog.setTargetFragment(this, 0);
        dialog.setStyle(RundenDialog.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog);
        dialog.show(getFragmentManager(), item < 0 ? getString(R.string.addround) : getString(R.string.round, item + 1));
    }

    void askPlayers() {
        SimpleInputDialog dialog = new SimpleInputDialog();
        dialog.setTarget(this);
        dialog.setArguments(MAX_PLAYERS, 1, players);
        dialog.show(getFragmentManager(), getString(R.string.players));
    }

    void showStats() {
        float[] average = new float[players];
        for (int i = 0; i < players; i++)
            average[i] = rounds.isEmpty() ? 0 : (float) totals[i] / rounds.size();
        Bundle args = new Bundle();
        args.putStringArray(StatsDialog.Names_Key, names);
        args.putStringArray(StatsDialog.Head_Key, new String[]{getString(R.string.total), getString(R.string.average), null, null, null});
        args.putIntArray(StatsDialog.Col1_Key, Arrays.copyOf(totals, players));
        args.putFloatArray(StatsDialog.Col2_Key, average);
        args.putInt(StatsDialog.RoundNo_Key, rounds.size());
        args.putString("Preferences", PREFERENCES);
        StatsDialog dialog = new StatsDialog();
        dialog.setArguments(args);
        dialog.setStyle(StatsDialog.STYLE_NO_TITLE, 0);
        dialog.show(getFragmentManager(), getString(R.string.statistics));
    }

    @Override
    public void addPoints(int[] pts) {
        Integer[] round = new Integer[MAX_PLAYERS];
        for (int i = 0; i < MAX_PLAYERS; i++)
            round[i] = pts[i];
        rounds.add(round);
        editPoints(rounds.size() - 1, round);
    }

    @Override
    public void editPoints(int id, Integer[] pts) {
        for (int i = players; i < MAX_PLAYERS; i++)
            pts[i] = null;
        rounds.set(id, pts);
        save();
    }

    /**
     * A player's new name (id = player); an empty name gives the default name.
     */
    @Override
    public void onFinishDialog(int id, String text) {
        names[id] = text.isEmpty() ? getString(R.string.defplayer, id + 1) : text;
        save();
    }

    /**
     * The new number of players, 2 to 8.
     */
    @Override
    public void onFinishDialog(int id, Integer value) {
        if (value == null || value < 2 || value > MAX_PLAYERS) {
            Toast.makeText(getActivity(), R.string.invalidInput, Toast.LENGTH_SHORT).show();
            return;
        }
        players = value;
        save();
    }
}
