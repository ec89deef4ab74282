/*
 * Scoreboard fragment for a Schieber game: each team's board area turns taps into points, the
 * header shows team names and a goal in points or rounds, and progress bars track each team's
 * total. Taps flow through onTouch into addPoints, which updates the shared team data and the
 * activity's history, then checkforwinner decides whether the game has ended. Preferences must be
 * loaded in onAttach before onCreateView runs, and onResume re-reads them and restores team data.
 * Name and goal dialogs report back through the onFinishDialog overloads. When a finished game is
 * reset, its results are added to running totals in the "Schieber" preferences.
 */
package ch.drabelia.jasstafel.schieber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import ch.drabelia.helpers.NumberTextView;
import ch.drabelia.helpers.ScreenPct;
import ch.drabelia.helpers.SimpleInputDialog;
import ch.drabelia.jasstafel.R;
import ch.drabelia.jasstafel.RoundDuration;
import ch.drabelia.jasstafel.common.VibraHelper;

import java.util.Locale;

public class SchieberTafel extends Fragment implements OnTouchListener, SimpleInputDialog.SimpleDialogListener
{
   /**
    * Request codes handed to SimpleInputDialog and returned in onFinishDialog, telling which field
    * the entered value belongs to.
    */
   private final static int DIALOG_MODIFY_TEAM1 = 0;
   private final static int DIALOG_MODIFY_TEAM2 = 1;
   private final static int DIALOG_MODIFY_GOAL = 2;
   private final static int DIALOG_MODIFY_GOAL1 = 3;
   private final static int DIALOG_MODIFY_GOAL_ROUNDS = 4;
   /**
    * Indexes into team, teamView and teamName; TEAM_1 is the upper board area and TEAM_2 the lower
    * one.
    */
   private final static int TEAM_1 = 0;
   private final static int TEAM_2 = 1;
   /**
    * Static, so both arrays are shared by every instance of this fragment; onCreateView rebinds
    * the views to whatever data objects the latest constructor stored.
    */
   private final static SchiebertafelTeam teamView[] = new SchiebertafelTeam[2];
   private static final SchiebertafelTeamData team[] = new SchiebertafelTeamData[2];
   /**
    * Names as shown in the header; a null entry means setTeamName has not yet run for that team,
    * which suppresses the rename side effects on first load.
    */
   private final String teamName[] = new String[2];
   /**
    * Set once checkforwinner has handled a finished game, so the vibration and result dialog
    * happen only once per game.
    */
   private boolean winner = false;
   /**
    * 1 or 2 for a single winner, 3 when both teams finished and no choice was made; only read
    * through getWinnerTeam, which returns 0 while winner is false.
    */
   private int winnerteam = TEAM_1;
   private LinearLayout mainView;
   private SharedPreferences defaultPrefs;
   private SharedPreferences schieberPrefs;
   /**
    * When false, taps on the board areas add no points, but the corner tap that opens the points
    * dialog still works.
    */
   private boolean allowTouch = true;
   /**
    * Chooses what the info_undo button does: a quick undo of the last entry when true, the history
    * dialog when false.
    */
   private boolean undoButton = false;
   /**
    * Only in effect when goalTypeRounds is false; then the goal1 field holds a separate goal for
    * team 1.
    */
   private boolean differentGoals;
   /**
    * True when the game ends after a set number of rounds instead of at a point total.
    */
   private boolean goalTypeRounds;
   private int pointsPerRound;
   private int goalRounds;
   /**
    * When true, updatePoints blanks the numeric score labels.
    */
   private boolean bigScore = false;
   /**
    * Must run before onCreateView, which builds RoundDuration from schieberPrefs; both onAttach
    * overloads call it for that reason.
    */
   private void loadPreferences()
   {
      defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
      schieberPrefs = getContext().getSharedPreferences("Schieber", 0);
   }
   /**
    * Seconds since the epoch, as from getTimestamp; setTeamName offers a reset only when more than
    * 180 seconds have passed since this time.
    */
   private long lastTimeNameChanged;
   /**
    * Profile name seen on the previous resume; null until the first getPreferences call.
    */
   private String activeProfile;
   private RoundDuration roundDuration;

   /**
    * Replaces both shared team data objects, so any earlier instance's scores held in the static
    * array are dropped.
    */
   public SchieberTafel()
   {
      team[TEAM_1] = new SchiebertafelTeamData();
      team[TEAM_2] = new SchiebertafelTeamData();
   }

   /**
    * Inflates the board, binds each team view to its data and this fragment, and registers this
    * fragment as touch listener for the board areas, buttons, goal fields and team names. Text
    * sizes are set in pixels from a screen percentage: names at 2.5 percent, points at 1.1 times
    * that and goals at 1.4 times that.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      LinearLayout view = (LinearLayout) inflater.inflate(R.layout.schiebertafel, container, false);

      teamView[TEAM_1] = view.findViewById(R.id.upperTeam);
      teamView[TEAM_2] = view.findViewById(R.id.lowerTeam);

      teamView[TEAM_1].setData(team[TEAM_1], this);
      teamView[TEAM_2].setData(team[TEAM_2], this);

      mainView = view.findViewById(R.id.main);

      // schieberPrefs is already set here because onAttach ran loadPreferences.
      roundDuration = new RoundDuration(schieberPrefs);

      teamView[TEAM_1].setOnTouchListener(this);
      teamView[TEAM_2].setOnTouchListener(this);

      mainView.findViewById(R.id.info_undo).setOnTouchListener(this);
      mainView.findViewById(R.id.action_settings).setOnTouchListener(this);
      mainView.findViewById(R.id.goal).setOnTouchListener(this);
      mainView.findViewById(R.id.goal1).setOnTouchListener(this);

      TextView tv = mainView.findViewById(R.id.teamName1);
      tv.setOnTouchListener(this);

      tv = mainView.findViewById(R.id.teamName2);
      tv.setOnTouchListener(this);

      ScreenPct s = new ScreenPct(((Activity) getContext()).getWindowManager().getDefaultDisplay());
      float mtext =   2.5f * s.getPct();
      ((TextView) mainView.findViewById(R.id.teamName1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mtext);
      ((TextView) mainView.findViewById(R.id.teamName2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mtext);

      ((TextView) mainView.findViewById(R.id.teamPoints1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mtext);
      ((TextView) mainView.findViewById(R.id.teamPoints2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mtext);

      ((TextView) mainView.findViewById(R.id.goal1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.4f * mtext);
      ((TextView) mainView.findViewById(R.id.goal)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.4f * mtext);

      return view;
   }

   /**
    * On newer platforms this overload receives the host activity; the check keeps loadPreferences
    * from running for other context types.
    */
   @Override
   public void onAttach(final Context context)
   {
      super.onAttach(context);

      if (context instanceof Activity)
      {
         loadPreferences();
      }
   }

   /**
    * This older overload is the only attach callback on platforms before M, so it loads
    * preferences there; on M and later the Context overload has done it already.
    */
   @Override
   public void onAttach(final Activity activity)
   {
      super.onAttach(activity);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
         loadPreferences();
   }

   /**
    * Preferences are applied first so the goals and goal type are current before the restored
    * scores are checked for a winner.
    */
   @Override
   public void onResume()
   {
      super.onResume();
      getPreferences();
      team[TEAM_1].restore();
      team[TEAM_2].restore();
      checkforwinner(((SchieberActivity) getContext()).getHistory());
   }

   /**
    * Applies every board setting from the default and "Schieber" preferences to the views and
    * fields, then redraws both team views.
    */
   private void getPreferences()
   {
      ((SchieberActivity) getContext()).allowBackside(defaultPrefs.getBoolean("backside", false));

      SharedPreferences profilePrefs = ((Activity) getContext()).getSharedPreferences("SchieberProfiles", 0);
      String newActiveProfile = profilePrefs.getString("ActiveProfile", "Standard");

      // A profile switch since the last resume counts as a name change, so the names it loads
      // below do not immediately trigger the reset dialog.
      if (activeProfile != null)
         if ( !newActiveProfile.equals(activeProfile))
            lastTimeNameChanged = getTimestamp();
      activeProfile = newActiveProfile;

      // An empty stored name is replaced by the default in setTeamName.
      setTeamName(schieberPrefs.getString("TeamName1", getString(R.string.defteam1)), TEAM_1);
      setTeamName(schieberPrefs.getString("TeamName2", getString(R.string.defteam2)), TEAM_2);

      allowTouch = defaultPrefs.getBoolean("allowTouch", true);
      bigScore = defaultPrefs.getBoolean("bigScore", false);

      undoButton = defaultPrefs.getBoolean("undoButton", false);
      if (undoButton == true)
         ((ImageView) mainView.findViewById(R.id.info_undo)).setImageResource(R.drawable.ic_action_undo);
      else
         ((ImageView) mainView.findViewById(R.id.info_undo)).setImageResource(R.drawable.ic_info_dark);

      // Read as a string and parsed, so a non-numeric value throws NumberFormatException.
      pointsPerRound = Integer.valueOf(defaultPrefs.getString("PointsPerRound", "157"));
      goalTypeRounds = defaultPrefs.getString("goal", getString(R.string.goalpoints)).equals(getString(R.string.rounds));

      differentGoals = defaultPrefs.getBoolean("differentGoals", false);
      // The second goal field is shown only for point goals with different goals enabled; rounds
      // mode always uses the single goal field.
      if ((differentGoals == true) && (!goalTypeRounds))
      {
         mainView.findViewById(R.id.goal1).setVisibility(View.VISIBLE);
         setGoalPoints(Integer.parseInt(schieberPrefs.getString("GoalPoints", "2500")), Integer.parseInt(schieberPrefs.getString("GoalPoints1", "2500")));
      }
      else
      {
         mainView.findViewById(R.id.goal1).setVisibility(View.GONE);
         if (goalTypeRounds)
         {
            setGoalRounds(Integer.parseInt(schieberPrefs.getString("GoalRounds", "8")));
         }
         else
         {
            setGoalPoints(Integer.parseInt(schieberPrefs.getString("GoalPoints", "2500")), 0);
         }
      }

      // The flag is cleared explicitly when the setting is off, so turning it off takes effect on
      // the next resume.
      if (defaultPrefs.getBoolean("keepScreenOn", false) == true)
         ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      else
         ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      invalidate();
   }

   /**
    * Buttons react on ACTION_DOWN and board areas on ACTION_UP. Returning true consumes the whole
    * gesture for every view registered here, except that on ACTION_UP a non-team view returns
    * false.
    */
   @Override
   public boolean onTouch(View view, MotionEvent event)
   {
      // a button of the board was pressed
      if (event.getAction() == MotionEvent.ACTION_DOWN)
         switch (view.getId())
         {
            case R.id.action_settings:
               getActivity().startActivityForResult(new Intent(getActivity(), SchieberPreferences.class), 2);
               break;
            case R.id.info_undo:
               // Quick undo removes the last entry without asking; otherwise the full history
               // opens.
               if (undoButton)
                  quickundo();
               else
                  showHistory();
               break;
            case R.id.goal:
               // In rounds mode the goal field shows formatted text, so the current value comes
               // from goalRounds instead of being read back from the view.
               if (goalTypeRounds)
                  showDialogSimple(DIALOG_MODIFY_GOAL_ROUNDS, goalRounds);
               else
                  showDialogSimple(DIALOG_MODIFY_GOAL, ((NumberTextView) view).getInt());
               break;
            case R.id.goal1:
               // Assumes the field's text is a plain integer, as setGoalPoints writes it; other
               // text throws NumberFormatException.
               showDialogSimple(DIALOG_MODIFY_GOAL1, Integer.parseInt((String) ((TextView) view).getText()));
               break;
            case R.id.teamName1:
               showDialogSimple(DIALOG_MODIFY_TEAM1, teamName[TEAM_1]);
               break;
            case R.id.teamName2:
               showDialogSimple(DIALOG_MODIFY_TEAM2, teamName[TEAM_2]);
               break;
            default:
               break;
         }
      // Only team board views pass the cast below; any other view ends the touch handling here.
      if (event.getAction() == MotionEvent.ACTION_UP)
      {
         SchiebertafelTeam team;
         try
         {
            team = (SchiebertafelTeam) view;
         }
         catch (ClassCastException e)
         {
            return false;
         }
         // Scales the tap to 0..1 in each axis; for the upper team both axes are mirrored so both
         // teams share one frame, e.g. a tap at (0.2, 0.1) on the upper area becomes (0.8, 0.9).
         PointF pos = new PointF(event.getX() / view.getWidth(), event.getY() / view.getHeight());
         if (team.isUpperTeam)
         {
            pos.x = 1.0f - pos.x;
            pos.y = 1.0f - pos.y;
         }

         team.performClick();

         // A tap in the lower right 30 percent of the mirrored frame, e.g. (0.8, 0.75), opens the
         // points dialog for that team instead of scoring.
         if ((pos.x > 0.7) && (pos.y > 0.7))
         {
            if (team.isUpperTeam)
               showDialogPoints(0);
            else
               showDialogPoints(1);
         }
         else
         {
            // The team view turns the tap position into a point value, which is credited to the
            // tapped team only.
            if (allowTouch)
            {
               if (team.isUpperTeam)
                  addPoints(team.onTouch(pos), 0);
               else
                  addPoints(0, team.onTouch(pos));

               checkforwinner(((SchieberActivity) getActivity()).getHistory());
            }
         }
      }
      return true;
   }

   /**
    * Whole seconds since the epoch; setTeamName compares these against its 180 second window.
    */
   private long getTimestamp()
   {
      return System.currentTimeMillis() / 1000L;
   }

   /**
    * Numeric variant: passes 1 where the text overload passes 0. The rounds dialog gets its own
    * title resource; all other numeric dialogs use the goal points title.
    */
   private void showDialogSimple(int dialog, int startValue)
   {
      FragmentManager fm = ((Activity) getContext()).getFragmentManager();
      SimpleInputDialog simpleDialog = new SimpleInputDialog();
      simpleDialog.setArguments(dialog, 1, startValue);
      simpleDialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
      simpleDialog.setTarget(this);
      int title = R.string.entergoalpoints;
      if (dialog == DIALOG_MODIFY_GOAL_ROUNDS)
         title = R.string.coif_diffrows;
      simpleDialog.show(fm, getResources().getString(title));
   }

   /**
    * Text variant used for team names; the result arrives in the String onFinishDialog.
    */
   private void showDialogSimple(int dialog, String startValue)
   {
      FragmentManager fm = ((Activity) getContext()).getFragmentManager();
      SimpleInputDialog simpleDialog = new SimpleInputDialog();
      simpleDialog.setArguments(dialog, 0, startValue);
      simpleDialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
      simpleDialog.setTarget(this);
      simpleDialog.show(fm, getResources().getString(R.string.enterteamname));
   }

   /**
    * team is 0 for the upper and 1 for the lower team and travels to SchieberDialog as "dialogID".
    */
   private void showDialogPoints(int team)
   {
      FragmentManager fm = ((Activity) getContext()).getFragmentManager();
      SchieberDialog dialog = new SchieberDialog();
      Bundle args = new Bundle();
      args.putInt("dialogID", team);
      dialog.setArguments(args);
      dialog.setTarget(this);

      dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
      dialog.show(fm, "SchieberDialog");
   }

   /**
    * Stores the new name before applying it, so the next getPreferences reload shows the same
    * name; other request codes are ignored.
    */
   @Override
   public void onFinishDialog(int dialog, String inputText)
   {
      switch (dialog)
      {
         case DIALOG_MODIFY_TEAM1:
            schieberPrefs.edit().putString("TeamName1", inputText).apply();
            setTeamName(inputText, TEAM_1);
            break;
         case DIALOG_MODIFY_TEAM2:
            schieberPrefs.edit().putString("TeamName2", inputText).apply();
            setTeamName(inputText, TEAM_2);
            break;
      }
   }

   /**
    * Handles the numeric dialogs; a team name code arriving here matches no case and changes
    * nothing.
    */
   @Override
   public void onFinishDialog(int dialog, Integer inputValue)
   {
      // An empty or zero entry is rejected by reopening the same dialog with the current value, so
      // a zero goal is never stored.
      if ((inputValue == null) || (inputValue == 0))
      {
         switch (dialog)
         {
            case DIALOG_MODIFY_GOAL:
               showDialogSimple(DIALOG_MODIFY_GOAL, getGoalPoints(TEAM_2));
               break;
            case DIALOG_MODIFY_GOAL1:
               showDialogSimple(DIALOG_MODIFY_GOAL1, getGoalPoints(TEAM_1));
               break;
            case DIALOG_MODIFY_GOAL_ROUNDS:
               showDialogSimple(DIALOG_MODIFY_GOAL_ROUNDS, goalRounds);
         }
         return;
      }
      switch (dialog)
      {
         case DIALOG_MODIFY_GOAL:
            schieberPrefs.edit().putString("GoalPoints", inputValue.toString()).apply();
            // With different goals, team 1's separate goal is read back from goal1 and kept;
            // otherwise goal1 is left unchanged and progressTeam1 shares the new goal.
            if (differentGoals)
               setGoalPoints(inputValue, getGoalPoints(TEAM_1));
            else
               setGoalPoints(inputValue, 0);
            break;
         case DIALOG_MODIFY_GOAL1:
            schieberPrefs.edit().putString("GoalPoints1", inputValue.toString()).apply();
            setGoalPoints(getGoalPoints(TEAM_2), inputValue);
            break;
         case DIALOG_MODIFY_GOAL_ROUNDS:
            schieberPrefs.edit().putString("GoalRounds", inputValue.toString()).apply();
            setGoalRounds(inputValue);
            break;
      }
   }

   /**
    * An empty name falls back to the team's default. When a name really changes after the first
    * load, the Strichtafel is told, and a reset dialog is offered if points exist and the last
    * offer or profile change is more than 180 seconds old.
    */
   private void setTeamName(String newTeamName, int team)
   {
      if (newTeamName.equals(""))
         if (team == TEAM_1)
            newTeamName = getString(R.string.defteam1);
         else
            newTeamName = getString(R.string.defteam2);

      if (team == TEAM_1)
         ((TextView) mainView.findViewById(R.id.teamName1)).setText(newTeamName);
      else
         ((TextView) mainView.findViewById(R.id.teamName2)).setText(newTeamName);

      if (!newTeamName.equals(teamName[team]))
         if (teamName[team] != null)
         {
            ((SchieberActivity) getContext()).getSchieberStrichtafel().setTeamName(team, newTeamName);
            long now = getTimestamp();

            // Points already stored from earlier games in "Pts1" also count, so a rename can offer
            // a reset even on a fresh board.
            int totalPoints = getTotalPoints(TEAM_1) + getTotalPoints(TEAM_2) + schieberPrefs.getInt("Pts1", 0);
            // Example: a rename at 1000 s after one at 900 s is only 100 s apart, so no dialog
            // appears and lastTimeNameChanged stays 900.
            if (((now - lastTimeNameChanged) > 180) && (totalPoints > 0))
            {
               ((SchieberActivity) getContext()).resetDialog(SchieberActivity.ResetReason.ChangedName);
               lastTimeNameChanged = now;
            }
         }
      teamName[team] = newTeamName;
   }

   /**
    * The goal field holds team 2's goal, or the shared one. The goal1 field holds team 1's goal,
    * so progressTeam1 takes points2 as its maximum, or the shared goal points1 when points2 is 0.
    */
   private void setGoalPoints(int points1, int points2)
   {
      ((NumberTextView) mainView.findViewById(R.id.goal)).setInt(points1);

      if (points2 > 0)
         ((TextView) mainView.findViewById(R.id.goal1)).setText(String.format(Locale.getDefault(), "%d", points2));

      ((ProgressBar) mainView.findViewById(R.id.progressTeam1)).setMax(points2 > 0 ? points2 : points1);
      ((ProgressBar) mainView.findViewById(R.id.progressTeam2)).setMax(points1);
   }

   /**
    * The goal field shows the goal and the rounds played so far in one plural string chosen by
    * goalRounds. Both progress maxima are set to 0 because rounds mode has no point target.
    */
   private void setGoalRounds(int rounds)
   {
      goalRounds = rounds;
      NumberTextView tv = mainView.findViewById(R.id.goal);
      SchieberHistory history = ((SchieberActivity) getContext()).getHistory();
      SchieberHistoryHelper helper = new SchieberHistoryHelper(pointsPerRound);
      int done = SchieberHistoryHelper.rounds(history);
      tv.setText(getResources().getQuantityString(R.plurals.goalrounds, goalRounds, goalRounds, done));
      ((ProgressBar) mainView.findViewById(R.id.progressTeam1)).setMax(0);
      ((ProgressBar) mainView.findViewById(R.id.progressTeam2)).setMax(0);
   }

   /**
    * TEAM_1 reads its separate goal from goal1 only when different goals are on; every other case
    * reads the shared goal field.
    */
   private int getGoalPoints(int team)
   {
      if ((differentGoals) && (team == 0))
      {
         TextView tv = mainView.findViewById(R.id.goal1);
         return Integer.parseInt((String) tv.getText());
      }
      else
      {
         return ((NumberTextView) mainView.findViewById(R.id.goal)).getInt();
      }
   }

   /**
    * Gets the total number of points recorded for the specified team
    * 
    * @param team TEAM_1 or TEAM_2
    * @return the total number of points of the specified team
    */
   private int getTotalPoints(int team)
   {
      return SchieberTafel.team[team].getTotalPoints();
   }

   /**
    * Credits both teams in one history entry. A pair whose sum is 0, such as (0, 0), is ignored
    * entirely and leaves no history entry.
    */
   public void addPoints(int points1, int points2)
   {
      if ((points1 + points2) == 0)
         return;

      SchieberHistory history = ((SchieberActivity) getContext()).getHistory();

      // The first points on an empty board start the duration measurement.
      if ((getTotalPoints(TEAM_1) + getTotalPoints(TEAM_2)) == 0)
         roundDuration.addFirstPoints();
      team[TEAM_1].addPoints(points1);
      team[TEAM_2].addPoints(points2);
      history.addAction(points1, points2);
      checkforwinner(history);
   }

   public String getTeamName(int team)
   {
      return teamName[team];
   }

   /**
    * Forces both team views to redraw after settings changed.
    */
   private void invalidate()
   {
      teamView[TEAM_1].invalidate();
      teamView[TEAM_2].invalidate();
   }

   /**
    * Copies the current totals into the progress bars and, unless the big score option hides them,
    * into the numeric labels.
    */
   public void updatePoints()
   {
      int points1 = getTotalPoints(TEAM_1);
      int points2 = getTotalPoints(TEAM_2);

      ((ProgressBar) mainView.findViewById(R.id.progressTeam1)).setProgress(points1);
      ((ProgressBar) mainView.findViewById(R.id.progressTeam2)).setProgress(points2);

      if (bigScore)
      {
         ((TextView) mainView.findViewById(R.id.teamPoints1)).setText("");
         ((TextView) mainView.findViewById(R.id.teamPoints2)).setText("");
      }
      else
      {
         ((TextView) mainView.findViewById(R.id.teamPoints1)).setText(String.format(Locale.getDefault(), "%d", points1));
         ((NumberTextView) mainView.findViewById(R.id.teamPoints2)).setInt(points2);
      }
   }

   /**
    * Only the first detection of a finished game reacts; later calls do nothing while winner is
    * true. If the history already holds a winner, as after a resume, it is adopted silently;
    * otherwise the device vibrates for 1000 ms, the history and round duration are updated and a
    * result dialog is shown.
    */
   private void checkforwinner(SchieberHistory history)
   {
      if (mainView != null)
      {
         int winningTeam = 0;
         if (goalTypeRounds)
            winningTeam = checkForWinnerByRounds(history);
         else
            winningTeam = checkForWinnerByPoints(history);
         // winningTeam uses 1 for team 1, 2 for team 2 and 3 for both.
         if ((!winner) && (winningTeam > 0))
         {
            winner = true;
            if (history.getWinner() > 0)
            {
               winnerteam = history.getWinner();
            }
            else
            {
               VibraHelper.vibrate(getContext(), 1000);

               history.setWinner(winningTeam);
               roundDuration.roundFinished(true);
               winnerteam = winningTeam;
               // Show the Results
               AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

               builder.setTitle(R.string.gameover);
               // Names are indexed with winningTeam - 1, so 1 maps to TEAM_1 and 2 to TEAM_2.
               switch (winningTeam)
               {
                  case 1:
                  case 2:
                     builder.setNeutralButton(android.R.string.ok, null);
                     builder.setMessage(String.format(getString(goalTypeRounds ? R.string.winnerrounds : R.string.winner), teamName[winningTeam - 1]));
                     break;
                  // In rounds mode 3 means a tie; with point goals both teams passed their goal,
                  // and the buttons let the user pick the winner.
                  case 3:
                     if (goalTypeRounds)
                     {
                        builder.setNeutralButton(android.R.string.ok, null);
                        builder.setMessage(String.format(getString(R.string.winnersrounds), teamName[TEAM_1], teamName[TEAM_2]));
                     }
                     else
                     {
                        // Choosing a team changes only winnerteam; the history keeps 3. If the
                        // dialog is dismissed without a choice, winnerteam stays 3.
                        builder.setNegativeButton(teamName[TEAM_1], new DialogInterface.OnClickListener()
                        {
                           public void onClick(DialogInterface dialog, int id)
                           {
                              winnerteam = 1;
                           }
                        });

                        builder.setPositiveButton(teamName[TEAM_2], new DialogInterface.OnClickListener()
                        {
                           public void onClick(DialogInterface dialog, int id)
                           {
                              winnerteam = 2;
                           }
                        });
                        builder.setMessage(R.string.winnerboth);
                     }
                     break;
               }
               builder.show();
            }
         }
      }
      else
         Log.e("Schieber", "main View is null");
   }

   /**
    * Returns a bit mask: 1 when team 1 reached its goal, plus 2 when team 2 did. The Bergpreis is
    * checked only while the history still records 0 for it.
    */
   private int checkForWinnerByPoints(SchieberHistory history)
   {
      int winner = 0;
      int points1 = getTotalPoints(TEAM_1);
      int points2 = getTotalPoints(TEAM_2);

      // check if there is a Bergpreis (half of the goal)
      if (history.getBergpreis() == 0)
      {
         // Same mask for reaching half the goal; with a goal of 2500 the half is 1250, so totals
         // of 1300 and 800 give 1.
         int bergpreis = 0;
         if (points1 >= (getGoalPoints(TEAM_1) / 2))
         {
            bergpreis = 1;
         }
         if (points2 >= (getGoalPoints(TEAM_2) / 2))
         {
            bergpreis = bergpreis + 2;
         }
         history.setBergpreis(bergpreis, teamName);
      }

      if (points1 >= getGoalPoints(TEAM_1))
         winner = 1;
      if (points2 >= getGoalPoints(TEAM_2))
         winner += 2;
      return winner;
   }

   /**
    * Refreshes the goal label with the rounds played, then decides once the goal is reached: the
    * higher total wins and equal totals give 3, e.g. 8 of 8 rounds at 900 to 900.
    */
   private int checkForWinnerByRounds(SchieberHistory history)
   {
      int winningTeam = 0;
      int points1 = getTotalPoints(TEAM_1);
      int points2 = getTotalPoints(TEAM_2);
      SchieberHistoryHelper helper = new SchieberHistoryHelper(pointsPerRound);
      // Rounds played are derived from the history alone.
      int done = SchieberHistoryHelper.rounds(history);
      NumberTextView tv = mainView.findViewById(R.id.goal);
      tv.setText(getResources().getQuantityString(R.plurals.goalrounds, goalRounds, goalRounds, done));
      if (done >= goalRounds)
      {
         if (points1 > points2)
            winningTeam = 1;
         else if (points1 == points2)
            winningTeam += 3;
         else
            winningTeam = 2;
      }
      return winningTeam;
   }

   /**
    * A finished game's results are added to the running totals before the board is cleared. The
    * winner flag is cleared before checkforwinner runs on the emptied history, so a finished game
    * can be detected again; in rounds mode that call also resets the goal label.
    */
   public void doResetCurrentRound(SchieberHistory history)
   {
      // Store the results of the finished game
      if (winner)
         storeCurrentRound();
      team[TEAM_1].reset();
      team[TEAM_2].reset();
      winner = false;
      history.clear();
      checkforwinner(history);
      if (roundDuration != null)
         roundDuration.reset();
   }

   /**
    * Opens the history dialog, which can be used to undo entries.
    */
   public void showHistory()
   {
      FragmentManager fm = ((Activity) getContext()).getFragmentManager();
      SchieberHistoryDialog dialog = new SchieberHistoryDialog();
      dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);

      if (fm != null)
         dialog.show(fm, "Undo");
   }

   /**
    * A board without points restarts the duration measurement first, as addPoints would, so the
    * shown duration starts there.
    */
   public void showStats()
   {
      FragmentManager fm = ((Activity) getContext()).getFragmentManager();
      SchieberStats dialog = new SchieberStats();

      Bundle args = new Bundle();
      if (roundDuration != null)
      {
         if ((getTotalPoints(TEAM_1) + getTotalPoints(TEAM_2)) == 0)
            roundDuration.addFirstPoints();
         args.putInt("Duration", roundDuration.getRoundDuration());
      }
      dialog.setArguments(args);

      dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);

      if (fm != null)
         dialog.show(fm, "Stats");
   }

   /**
    * Returns 0 while no game has finished.
    */
   public int getWinnerTeam()
   {
      if (winner)
         return winnerteam;
      else
         return 0;
   }

   /**
    * Reverts the latest history entry and shows a toast naming only the teams whose points were
    * nonzero, e.g. undo (0, 57) lists just team 2.
    */
   private void quickundo()
   {
      String s;

      SchieberHistory history = ((SchieberActivity) getContext()).getHistory();
      // x holds team 1's points and y team 2's, as subtracted in undo.
      Point undo = history.undoLast();
      undo(history, undo);

      s = getString(R.string.undo) + ": ";
      if (undo.x != 0)
      {
         s = s + teamName[TEAM_1] + ": " + undo.x + " " + getString(R.string.points);
         if (undo.y != 0)
            s = s + ", ";
      }
      if (undo.y != 0)
      {
         s = s + teamName[TEAM_2] + ": " + undo.y + " " + getString(R.string.points);
      }

      // A pair whose sum is 0, such as an empty undo, shows no toast.
      if ((undo.x + undo.y) != 0)
         Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();

   }

   /**
    * Subtracts the undone points, then reopens a finished game only when both teams are back below
    * their goals.
    */
   public void undo(SchieberHistory history, Point undo)
   {
      team[TEAM_1].addPoints(-undo.x);
      team[TEAM_2].addPoints(-undo.y);

      // winner has changed?
      if (winner && (getTotalPoints(TEAM_1) < getGoalPoints(TEAM_1)) && (getTotalPoints(TEAM_2) < getGoalPoints(TEAM_2)))
      {
         // The history winner must be cleared too; otherwise the next check would adopt it
         // silently and skip the result dialog.
         history.setWinner(0);
         roundDuration.roundFinished(false);
         winner = false;
      }
      // Runs after the winner flag may have been cleared, so a game that is still finished gets
      // re-detected with the dialog.
      checkforwinner(history);
   }

   /**
    * Adds this game's totals, Weis, Bergpreis, matches and duration to the cumulative counters in
    * the "Schieber" preferences; all keys start from 0 when absent.
    */
   private void storeCurrentRound()
   {
      SchieberStats stats = new SchieberStats();
      // calculateStats reads the activity's current game, so this must run before
      // doResetCurrentRound clears the history.
      stats.calculateStats((SchieberActivity) getContext());

      SharedPreferences.Editor prefeditor;

      prefeditor = schieberPrefs.edit();
      prefeditor.putInt("Pts1", schieberPrefs.getInt("Pts1", 0) + getTotalPoints(TEAM_1));
      prefeditor.putInt("Pts2", schieberPrefs.getInt("Pts2", 0) + getTotalPoints(TEAM_2));
      Point weis = stats.getCurrentRoundWeis();
      prefeditor.putInt("Weis1", schieberPrefs.getInt("Weis1", 0) + weis.x);
      prefeditor.putInt("Weis2", schieberPrefs.getInt("Weis2", 0) + weis.y);
      Point bergpreis = stats.getCurrentRoundBergpreis();
      prefeditor.putInt("Bergpreis1", schieberPrefs.getInt("Bergpreis1", 0) + bergpreis.x);
      prefeditor.putInt("Bergpreis2", schieberPrefs.getInt("Bergpreis2", 0) + bergpreis.y);
      Point matches = stats.getCurrentRoundMatches();
      prefeditor.putInt("Matches1", schieberPrefs.getInt("Matches1", 0) + matches.x);
      prefeditor.putInt("Matches2", schieberPrefs.getInt("Matches2", 0) + matches.y);

      prefeditor.putInt("Duration", schieberPrefs.getInt("Duration", 0) + roundDuration.getRoundDuration());

      // Only a single winner counts as a win; 0 and 3 add nothing.
      switch (getWinnerTeam())
      {
         case 1:
            prefeditor.putInt("Wins1", schieberPrefs.getInt("Wins1", 0) + 1);
            break;
         /** The winner of the current round is Team 2 */
         case 2:
            prefeditor.putInt("Wins2", schieberPrefs.getInt("Wins2", 0) + 1);
            break;
         /** We currently don't know who won this round */
      }

      prefeditor.apply();
   }
}
