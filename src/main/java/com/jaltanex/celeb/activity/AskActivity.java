/*
 * Lists the artist's questions page by page and posts new ones. An endless-scroll listener asks
 * for the next page until lastPage, and isLoading stops a second request from starting while one
 * is pending. Each page is appended to questions, which the inner adapter reads directly. After
 * every load scrollToFocus looks for the question id given at launch and scrolls to it once found.
 * ask checks the text, the sign-in and double taps in that order, then posts the question and puts
 * the server's returned entries at the top.
 */
package com.jaltanex.celeb.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.EndlessRecyclerOnScrollListener;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.AskPojo;
import com.jaltanex.celeb.models.Comment;
import com.jaltanex.celeb.models.CommentList;
import com.jaltanex.celeb.retrofit.ApiClient;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Ask the artist: the questions fans asked, page by page, and a box to ask one. Opened from the
 * drawer and from an "ask" push, whose extra "field_Id" names the question to bring into view.
 */
public class AskActivity extends RazrActivity {

    /**
     * The same artist id goes with both the listing request and a new question.
     */
    public static final String ARTIST_ID = "5fa8f4c36338907a362481b2";

    /**
     * Read directly by QuestionAdapter; loads append to it and new questions are inserted at its
     * head.
     */
    public final List<CommentList> questions = new ArrayList<>();
    public QuestionAdapter adapter;
    public RecyclerView questionList;
    public EditText questionField;
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * Null when the intent has none, and set to null once found so later pages do not move the
     * list.
     */
    public String focusId;
    /**
     * Both start at 1, so no further page loads until a response reports a larger last page.
     */
    public int page = 1, lastPage = 1;
    public boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask);
        focusId = getIntent().getStringExtra("field_Id");
        findViewById(R.id.iv_back_arrow).setOnClickListener(view -> onBackPressed());
        questionField = findViewById(R.id.et_question);
        emptyView = findViewById(R.id.tv_no_questions);
        progressBar = findViewById(R.id.pb_ask);
        questionList = findViewById(R.id.rv_questions);
        questionList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter();
        questionList.setAdapter(adapter);
        questionList.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // With page 2 and lastPage 3, page 3 loads; at page 3 of 3 nothing happens.
                if (!isLoading && page < lastPage) {
                    loadQuestions(page + 1);
                }
            }
        });
        findViewById(R.id.tv_ask).setOnClickListener(view -> ask());
        loadQuestions(1);
    }

    public final void loadQuestions(int pageToLoad) {
        // Set before the request and cleared in both callbacks, so a failed load does not block
        // later scroll loads.
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getApi().getAskToArtist(ARTIST_ID, "android", pageToLoad, "1.0.0").enqueue(new RestCallBack<AskPojo>() {
            @Override
            public void onSuccess(Response<AskPojo> response) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                AskPojo body = response.body();
                if (body == null || body.status_code != 200 || body.data == null || body.data.list == null) {
                    Toast.makeText(AskActivity.this, body != null && body.message != null ? body.message
                            : getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The page counter moves only on success, so a failed page is asked for again on
                // the next scroll.
                page = pageToLoad;
                if (body.data.paginate_data != null) {
                    // Without paginate data the previous last page stays.
                    lastPage = body.data.paginate_data.last_page;
                }
                questions.addAll(body.data.list);
                adapter.notifyDataSetChanged();
                // The empty view appears only when no question has loaded at all.
                emptyView.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
                scrollToFocus();
            }

            @Override
            public void onError(int errorCode, String error) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AskActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void scrollToFocus() {
        // The condition re-checks focusId, so scanning stops after the first match. With no match
        // the id is kept and tried again on the next page.
        for (int i = 0; focusId != null && i < questions.size(); i++) {
            if (focusId.equals(questions.get(i)._id)) {
                questionList.scrollToPosition(i);
                focusId = null;
            }
        }
    }

    public final void ask() {
        String question = questionField.getText().toString().trim();
        // Trimmed first, so text of only spaces counts as empty.
        if (question.isEmpty()) {
            Toast.makeText(this, R.string.str_enter_question, Toast.LENGTH_SHORT).show();
            return;
        }
        // Guests are sent to login before anything is posted, and quick repeated taps are ignored.
        if (!SingletonUserInfo.getInstance().isLoggedIn()) {
            Utils.openLogin(this);
            return;
        }
        if (Utils.isDoubleClick()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("artist_id", ARTIST_ID);
        params.put("comment", question);
        progressBar.setVisibility(View.VISIBLE);
        PostApiClient.getApi().askArtist(SingletonUserInfo.getInstance().getAuthToken(), params, "1.0.0").enqueue(new RestCallBack<Comment>() {
            @Override
            public void onSuccess(Response<Comment> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() == null || response.body().data == null || response.body().data.list == null) {
                    Toast.makeText(AskActivity.this, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The field is cleared only on success, so a failed question stays for another
                // try.
                questionField.setText("");
                // The returned entries go to the top and the view scrolls there; the page counters
                // are left as they were.
                questions.addAll(0, response.body().data.list);
                adapter.notifyDataSetChanged();
                questionList.scrollToPosition(0);
                emptyView.setVisibility(View.GONE);
                Toast.makeText(AskActivity.this, R.string.str_question_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AskActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds straight from the outer questions list without a copy, so notifyDataSetChanged must
     * follow every change to it.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ask, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CommentList item = questions.get(position);
            holder.name.setText(item.customer_name);
            holder.question.setText(item.comment);
            holder.time.setText(item.date_diff_for_human);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name, question, time;

            public ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_ask_name);
                question = view.findViewById(R.id.tv_ask_question);
                time = view.findViewById(R.id.tv_ask_time);
            }
        }
    }
}
