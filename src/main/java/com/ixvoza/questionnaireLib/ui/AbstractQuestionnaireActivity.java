package com.ixvoza.questionnaireLib.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvoza.questionnaireLib.Surveys;
import com.ixvoza.questionnaireLib.model.Answer;
import com.ixvoza.questionnaireLib.model.BaseQuestion;
import com.ixvoza.questionnaireLib.model.Question;
import com.ixvoza.questionnaireLib.model.Questionnaire;
import com.ixvoza.questionnaireLib.model.QuestionnaireModel;
import com.ixvoza.questionnaireLib.model.QuestionnaireModelCallbacks;
import com.ixvoza.questionnaireLib.model.SingleSelectQuestion;
import com.ixvoza.questionnaireLib.util.Dialog;
import com.ixvoza.questionnaireLib.util.LongestPathCalculator;
import com.ixvoza.questionnaireLib.util.QuestionnaireCallbacks;
import com.ixvoza.questionnaireLib.util.QuestionnaireParser;
import com.ixvoza.questionnaireLib.util.exception.QuestionnaireInvalidException;

import java.util.List;

import org.json.JSONObject;

import app.res2.IdResources;
import resources.LayoutResources;
import resources.StringResources;

import usage.SurveyReporter;

/**
 * Abstract class encapsulating the whole logic of processing questionnaires.
 */
public abstract class AbstractQuestionnaireActivity extends AppCompatActivity implements QuestionnaireModelCallbacks, QuestionnaireFragment.QuestionnaireProcessCallbacks {
    //region Static Fields
    private final static String LOG_TAG = "IxneBex.SURVEYS";
    /**
     * Key under which onSaveInstanceState stores its bundle in the saved state.
     */
    private final static String MODEL_DATA = "model";
    //endregion

    //region Member Fields
    /**
     * Instance of questionnaire model. Holds session data and domain model.
     */
    private QuestionnaireModel questionnaireModel;

    /**
     * Custom QuestionnaireCallbacks instance. Used for informing the host application about questionnaire state.
     */
    private QuestionnaireCallbacks questionnaireCallbacks;

    /**
     * List of currently visible questions, dependent on branching.
     */
    private List<Question> questions;

    /**
     * Questionnaire ViewPager instance. Shows one question at once.
     */
    private QuestionnaireViewPager viewPager;

    /**
     * Adapter responsible for showing the correct Fragment associated with a Question.
     */
    private QuestionnairePagerAdapter pagerAdapter;

    /**
     * Next button instance. Allows you to proceed to the next question in the ViewPager.
     */
    private Button nextButton;

    /**
     * Back or abort button instance. Back switches to previous question, abort asks the user whether
     * to really abort the questionnaire.
     */
    private Button previousButton;

    /**
     * Progress bar instance. Indicates the progress of questionnaire processing.
     */
    private ProgressBar progressBar;

    /**
     * Dialog instance. Used to ask the user for confirmation of the questionnaire abort.
     */
    private AppCompatDialog abortDialog;
    //endregion

    //region Helpers

    /**
     * Parses a Questionnaire from a String and creates a new {@link QuestionnaireModel} instance. Logs any exceptions.
     * @param content
     * @return False if an exception occured during parsing, or if the model was not initialized (e.g. because of invalid contents).
     */
    private boolean loadSurveyContent(String content)
    {
        // Every failure, from JSON syntax through parsing to model validation, ends in the catch
        // below, so callers only ever see the boolean result.
        try
        {
            Questionnaire questionnaire = QuestionnaireParser.parseQuestionnaire(
                    new JSONObject(content));

            // The field is replaced before validation. When validation fails it still holds the
            // rejected model, while a parse error leaves the previous value untouched.
            questionnaireModel = new QuestionnaireModel(questionnaire);

            // An invalid model is turned into an exception so that it is logged by the same catch
            // block as parse errors.
            if (questionnaireModel.isModelValid())
                return true;
            else
                throw new QuestionnaireInvalidException("Invalid survey definition.");
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "addSurveyContent: ", e);
        }

        return false;
    }

    /**
     * Callback method to be invoked when next button is clicked.
     * Makes currently processed questionnaire move forward, or finishes it on the last question.
     * @param view
     */
    private void onNextClicked(View view)
    {
        // Finishing depends on the current question's own last-question flag rather than on the
        // page index reaching the end of the list.
        if (questions.get(viewPager.getCurrentItem()).isLastQuestion())
        {
            // Host callbacks are optional; finish() runs whether or not a listener was set.
            if (questionnaireCallbacks != null)
                questionnaireCallbacks.onQuestionnaireFinished();

            // Finishing leads to onDestroy, which submits the results through saveResults.
            finish();
        }
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Callback method to be invoked when user confirms questionnaire interruption.
     * Cancels the questionnaire, passing on the state of the dialog's checkbox.
     * @param dialog
     * @param which
     */
    private void onAbortConfirmed(DialogInterface dialog, int which)
    {
        // The dialog field is set by showAbortDialog. If the checkbox cannot be found in that
        // dialog, nothing is cancelled.
        if (abortDialog != null)
        {
            CheckBox checkBox = abortDialog.findViewById(IdResources.abortCheckbox);
            if (checkBox != null)
                cancelQuestionnaire(checkBox.isChecked());
        }
    }

    /**
     * Callback method to be invoked when cancel button has been clicked.
     * Shows the questionnaire abort dialog.
     * @param view
     */
    private void onCancelClicked(View view)
    {
        showAbortDialog();
    }

    /**
     * Callback method to be invoked when back button has been clicked. Moves the questionnaire view pager by one question into the past.
     * @param view
     */
    private void onBackClicked(View view)
    {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * Submits the questionnaire results and clears the survey content.
     */
    private void saveResults()
    {
        // The task id is read from the Surveys singleton before its content is cleared on the next
        // line.
        if (questionnaireModel != null)
            SurveyReporter.submitSurvey(questionnaireModel.getResults(), Surveys.getInstance().getTaskId());
        Surveys.getInstance().clearSurveyContent();
    }

    /**
     * Registers listeners for next and page change events.
     * See {@link #onNextClicked(View)}.
     */
    private void setupListeners()
    {
        // Page changes refresh both progress and button state, because both depend on the current
        // item.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateProgress();
                updateNavigationButtons();
            }
        });

        // Only the next button gets a fixed listener here. The previous button's listener is
        // reassigned on every updateNavigationButtons call.
        nextButton.setOnClickListener((view)->onNextClicked(view));

        // Sets the button state for the initial page without waiting for a page change.
        updateNavigationButtons();
    }

    /**
     * Displays the questionnaire abortion dialog.
     */
    private void showAbortDialog()
    {
        // Each call creates a new dialog and replaces the stored reference that onAbortConfirmed
        // reads the checkbox from.
        abortDialog = Dialog.showAbortQuestionnaireDialog(this, (dialog, which)-> {
            onAbortConfirmed(dialog, which);
        }, null);
    }

    /**
     * Updates the navigation buttons in response to question page change and relevant events.
     * In particular, takes care of cancellable questions and questionnaires forbidding steps backward.
     * Also updates button status -- disables or enables it, depending on whether the current question is considered answered.
     */
    private void updateNavigationButtons()
    {
        Question question = questions.get(viewPager.getCurrentItem());
        boolean cancelled = false;
        // A cancellable question turns the previous button into cancel. This takes precedence over
        // backwards navigation.
        if (question instanceof BaseQuestion && ((BaseQuestion)question).canBeCancelled())
        {
            previousButton.setText(getString(StringResources.cancel));
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setOnClickListener((view)->onCancelClicked(view));
            cancelled = true;
        }

        // Back is offered only when the questionnaire allows it and the current page is not the
        // first.
        if (!cancelled && questionnaireModel.getQuestionnaire().getBaseData().isBackwardsEnabled() && viewPager.getCurrentItem() > 0)
        {
            previousButton.setText(getString(StringResources.back));
            previousButton.setVisibility(View.VISIBLE);
            previousButton.setOnClickListener((view)->onBackClicked(view));
        }
        else if (!cancelled)
        {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            previousButton.setVisibility(View.INVISIBLE);
            previousButton.setOnClickListener(null);
        }

        if (questions.get(viewPager.getCurrentItem()).isLastQuestion())
        {
            // On the last question the finish button is always enabled, whether or not the
            // question is answered.
            nextButton.setText(getString(StringResources.finish));
            nextButton.setEnabled(true);
        }
        else
        {
            boolean answered = true;
            // Only branching single-select questions require a selected answer. Every other
            // question counts as answered here, so next stays enabled.
            if (question instanceof SingleSelectQuestion && ((SingleSelectQuestion) question).isBranch())
            {
                answered = false;
                for (Answer a : ((SingleSelectQuestion) question).getAnswers())
                {
                    if (a.isSelected())
                        answered = true;
                }
            }

            // For a mandatory question, isAnswered() decides. For example, a mandatory branch
            // question with no selected answer but isAnswered() true still enables next.
            boolean settled = answered;

            if (question.isMandatory())
                settled = question.isAnswered();

            answered = settled;

            nextButton.setEnabled(answered);
            nextButton.setText(getString(StringResources.next));
        }
    }

    /**
     * Updates the progress indicator to reflect the questionnaire progress. Takes branching into account.
     * See {@link LongestPathCalculator}.
     */
    private void updateProgress()
    {
        // The calculator is rebuilt on every update from all model questions, not from the visible
        // sequence.
        LongestPathCalculator pathCalculator = new LongestPathCalculator(questionnaireModel.getQuestions());
        pathCalculator.getLongestPath(questions.get(viewPager.getCurrentItem()).getId());

        // max is treated as the number of questions left after the current one, giving done /
        // (done + remaining). For example, at index 1 with max 3: 2 * 100 / (3 + 2) = 40. With max
        // 1 at index 0: 100 / 2 = 50. A max of 0 or less shows 100.
        int progress = 100;
        int max = pathCalculator.getMax();
        if (max > 0)
            progress = (int)((float)(viewPager.getCurrentItem() + 1) * 100.0f / (float)(max + viewPager.getCurrentItem() + 1));

        progressBar.setProgress(progress);
    }
    //endregion

    //region Overridden Methods

    /**
     * QuestionnaireProcessCallbacks implementation. Updates the UI in response to changes in question answers.
     * See {@link #updateNavigationButtons()}.
     */
    @Override
    public void answersChanged()
    {
        updateNavigationButtons();
    }
    //endregion

    //region Implementation Methods

    /**
     * Cancels currently processed questionnaire. Informs the host application of the questionnaire cancellation.
     * @param saveProgress whether the current progress should be kept; passed on to the callbacks and the survey state.
     */
    public void cancelQuestionnaire(boolean saveProgress)
    {
        // saveProgress is passed to the host unchanged but is inverted for updateSurveyState.
        if (questionnaireCallbacks != null)
            questionnaireCallbacks.onQuestionnaireCancel(saveProgress);

        Surveys.getInstance().updateSurveyState(!saveProgress);

        finish();
    }

    /**
     * Provides access to the questions in the questionnaire session. Takes branching into account.
     * @param position
     * @return Question at position in the questionnaire session. Takes branching into account.
     */
    public Question getQuestion(int position)
    {
        // Indexes the current visible sequence, so a given position can refer to a different
        // question after the branching sequence changes.
        return questions.get(position);
    }

    /**
     * @return Questionnaire model instance corresponding to current session.
     */
    public QuestionnaireModel getQuestionnaireModel()
    {
        return questionnaireModel;
    }
    //endregion

    //region Inner Classes

    /**
     * {@link androidx.fragment.app.FragmentStatePagerAdapter} implementation. Manages the creation of question Fragments, corresponding to the currently displayed questionnaire part.
     */
    public class QuestionnairePagerAdapter extends FragmentStatePagerAdapter
    {
        //region Member Fields
        private Fragment currentFragment;
        //endregion

        //region Construction and Initialization
        QuestionnairePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        //endregion

        //region Overridden Methods

        /**
         * @return How many Fragments can be created by the adapter.
         */
        @Override
        public int getCount() {
            // Reports zero pages until setUpLayout assigns questions.
            return questions == null ? 0 :questions.size();
        }

        /**
         * Does the actual creation of a question fragment. Question type and
         * the specific Fragment type depend on particular question part definitions in the {@link Questionnaire}.
         * @param position
         * @return
         */
        @Override
        public Fragment getItem(int position) {
            // Each question decides which fragment type represents it.
            return questions.get(position).createFragment(position);
        }

        /**
         * Called when the host view is attempting to determine if an item's position has changed.
         * @param object
         * @return
         */
        @Override
        public int getItemPosition(Object object) {
            // Only the fragment last set as primary keeps its page. Every other fragment reports
            // POSITION_NONE, so notifyDataSetChanged makes the pager rebuild those pages against
            // the updated question list.
            if ( object == currentFragment)
                return POSITION_UNCHANGED;
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Remembered so that getItemPosition keeps the visible page when the question tree
            // changes.
            currentFragment = (Fragment) object;
        }

        //endregion
    }
    //endregion

    //region Callbacks

    /**
     * Sets the QuestionnaireCallbacks object.
     * See {@link QuestionnaireCallbacks}
     * @param questionnaireCallbacks
     */
    public void setQuestionnaireListener(QuestionnaireCallbacks questionnaireCallbacks)
    {
        this.questionnaireCallbacks = questionnaireCallbacks;
    }
    //endregion

    //region Public API

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The survey starts again from the stored content after a configuration change, so the
        // question fragments are not restored: they would look up their questions before the
        // model is loaded.
        super.onCreate(null);
        // The boolean result is not checked here, so a failed load is only logged.
        loadSurveyContent(Surveys.getInstance().getSurveyContent());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The model itself is not written into the saved bundle; onCreate reloads it from the
        // Surveys content instead.
        super.onSaveInstanceState(outState);

        Bundle bundle = new Bundle();
        outState.putBundle(MODEL_DATA, bundle);
    }

    /**
     * Handles the back navigation or questionnaire cancellation.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            // On the first page, back opens the abort dialog even when backwards navigation is
            // enabled. Any exception, such as one from a layout that was never set up, is logged
            // and the press is ignored.
            if (pagerAdapter != null && viewPager.getCurrentItem() == 0)
                showAbortDialog();
            else if (questionnaireModel.getQuestionnaire().getBaseData().isBackwardsEnabled())
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            else
                showAbortDialog();
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "onBackPressed: ", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Results are submitted when the activity is finished, whether the questionnaire was
        // finished or cancelled. A destruction for a configuration change (e.g. rotation) keeps
        // the survey, so the recreated activity can load it again and nothing is sent twice.
        if (isFinishing())
            saveResults();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onQuestionTreeChanged()
    {
        // A branch change replaces the visible sequence. Notifying the adapter rebuilds every page
        // except the current one.
        questions = questionnaireModel.getCurrentQuestionSequence();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Parses a questionnaire from given String and creates a new {@link QuestionnaireModel} instance. Logs any exceptions.
     * IMPORTANT: You must call this method before {@link #setUpLayout(int)}, because the questions obtained from the questionnaire model are required for proper layout initialization.
     * @param contents Valid Questionnaire in JSON format.
     * @return false if an exception occured during parsing, or if the model was not initialized (e.g. because of invalid contents).
     */
    @Deprecated
    public boolean setContent(String contents)
    {
        return loadSurveyContent(contents);
    }

    /**
     * Sets up the layout with a FrameLayout as root element. Takes of creation of the Fragment holding the questionnaire, among other things.
     * See {@link #setContent(String)}, {@link #setQuestionnaireListener(QuestionnaireCallbacks)}.
     * @param layoutRootId ID of the FrameLayout root element in your host activity.
     * @throws ClassCastException The layout root must be a FrameLayout.
     */
    public void setUpLayout(int layoutRootId)
    {
        try
        {
            // A root that is not a FrameLayout throws ClassCastException at this assignment, which
            // is rethrown below with a clearer message.
            FrameLayout layoutRoot = findViewById(layoutRootId);

            if (layoutRoot == null)
                throw new NullPointerException("Layout with ID layoutRoot not found.");

            // Inflated without a parent, so layout params from the inflated XML root are not
            // applied.
            layoutRoot.addView(LayoutInflater.from(this).inflate(LayoutResources.questionnaire, null));

            // This requires a loaded model. If loading failed, the resulting exception is only
            // printed by the generic catch, leaving the layout partly set up.
            questions = questionnaireModel.getCurrentQuestionSequence();
            pagerAdapter = new QuestionnairePagerAdapter(getSupportFragmentManager());
            viewPager = findViewById(IdResources.questionnairePager);
            viewPager.setPagingEnabled(false); //forbids questionnaire view pager swipe gestures
            viewPager.setSaveEnabled(false); // its saved pages name fragments that are not restored
            viewPager.setAdapter(pagerAdapter);

            // From here on, onQuestionTreeChanged refreshes the question list and the pages.
            questionnaireModel.registerListener(this);

            progressBar = findViewById(IdResources.progressBar);
            nextButton = findViewById(IdResources.nextButton);
            previousButton = findViewById(IdResources.previousButton);

            // Listeners and progress use the views looked up above, so these calls must stay after
            // those lookups.
            setupListeners();
            updateProgress();
            pagerAdapter.notifyDataSetChanged();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Layout root must be a FrameLayout!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    //endregion
}
