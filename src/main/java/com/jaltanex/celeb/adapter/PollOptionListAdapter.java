/*
 * Binds a poll's answers to row_poll_option rows and submits a vote when one is tapped. Whether
 * rows show percentages is decided on every bind. It turns on when any option is already marked
 * voted, or when the poll is closed by setExpired or by an expiredAt time already past. Each
 * option's percentage divides its votes by the larger of the summed option votes and the total
 * from setTotalVotes. A successful vote updates the option and the total in memory, saves the
 * options through SqliteDBHandler and redraws all rows, which removes their tap handlers.
 */
package com.jaltanex.celeb.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.commonclasses.SingletonUserInfo;
import com.jaltanex.celeb.models.PollOption;
import com.jaltanex.celeb.models.ResponseBean;
import com.jaltanex.celeb.retrofit.PostApiClient;
import com.jaltanex.celeb.retrofit.RestCallBack;
import com.jaltanex.celeb.utils.SqliteDBHandler;
import com.jaltanex.celeb.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * The answers of a poll. A tap votes; once the user has voted, or the poll has ended, every answer
 * shows its share of the votes instead.
 */
public class PollOptionListAdapter extends RecyclerView.Adapter<PollOptionListAdapter.ViewHolder> {

    private final Context context;
    private final List<PollOption> options;
    /**
     * Only a case-insensitive "true" sets this, so null or any other string leaves the poll open
     * by flag.
     */
    private boolean expired;
    private String expiredAt;
    /**
     * Server-reported total, used as a lower bound on the divisor; it goes up by one locally after
     * each successful vote here.
     */
    private int totalVotes;

    public PollOptionListAdapter(Context context, List<PollOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setExpired(String expired) {
        this.expired = "true".equalsIgnoreCase(expired);
    }

    /**
     * The end time, as "yyyy-MM-dd HH:mm:ss"; a poll past it counts as ended.
     */
    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setTotalVotes(String totalVotes) {
        this.totalVotes = Utils.toInt(totalVotes);
    }

    private boolean isClosed() {
        try {
            // Closed when flagged, or when expiredAt parses and lies before now, read in the
            // device's default time zone. An unparsable string falls back to the flag alone.
            return expired || (expiredAt != null && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(expiredAt).before(new Date()));
        } catch (ParseException e) {
            return expired;
        }
    }

    private boolean showsResults() {
        // Any single voted option switches the whole list to results. This is checked before
        // isClosed, so no date parsing happens once the user has voted.
        for (PollOption option : options) {
            if (option.voted) {
                return true;
            }
        }
        return isClosed();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poll_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PollOption option = options.get(position);
        int total = 0;
        for (PollOption o : options) {
            total += o.votes;
        }
        // Example: options with 3 and 1 votes and a server total of 10 give a divisor of 10, so
        // the first shows 30%. With a server total of 2, the sum 4 wins and it shows 75%.
        total = Math.max(total, totalVotes);
        // With zero votes everywhere this gives 0% instead of dividing by zero. Math.round turns 2
        // of 3 votes into 67%.
        int percent = total > 0 ? Math.round(option.votes * 100f / total) : 0;
        boolean results = showsResults();
        holder.nameText.setText(option.name);
        holder.nameText.setTypeface(null, option.voted ? Typeface.BOLD : Typeface.NORMAL);
        // Before results, the bar stays at 0 and the percent text is hidden, though the text is
        // still filled in.
        holder.percentBar.setProgress(results ? percent : 0);
        holder.percentText.setVisibility(results ? View.VISIBLE : View.GONE);
        holder.percentText.setText(context.getString(R.string.str_poll_percent, percent));
        // A results row gets a null listener, which replaces the vote handler from an earlier bind
        // of this recycled holder.
        holder.itemView.setOnClickListener(results ? null : v -> vote(option));
    }

    private void vote(PollOption option) {
        // A logged-out tap opens login and submits nothing.
        if (!SingletonUserInfo.getInstance().isLoggedIn()) {
            Utils.openLogin(context);
            return;
        }
        PostApiClient.getApi().submitPollResult(SingletonUserInfo.getInstance().getAuthToken(), option.content_id, option._id, "1.0.0")
                .enqueue(new RestCallBack<ResponseBean>() {
                    @Override
                    public void onSuccess(Response<ResponseBean> response) {
                        ResponseBean body = response.body();
                        // No body, or a status_code other than 200, counts as a failure. The toast
                        // shows the server message, or a generic one without a body, and no vote
                        // is counted.
                        if (body == null || body.status_code != 200) {
                            Utils.showToast(context, body == null ? context.getString(R.string.str_something_wrong) : body.message);
                            return;
                        }
                        // The vote is counted locally instead of reloading: the option's votes,
                        // its voted flag and totalVotes each go up by one, so percentages move at
                        // once.
                        option.votes++;
                        option.voted = true;
                        totalVotes++;
                        SqliteDBHandler.getInstance().savePollOptions(option.content_id, options);
                        // All rows are redrawn, because the switch to results changes every row,
                        // not only the tapped one.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        Utils.showToast(context, error);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView percentText;
        final ProgressBar percentBar;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_poll_option);
            percentText = itemView.findViewById(R.id.tv_poll_option_percent);
            percentBar = itemView.findViewById(R.id.pb_poll_option);
        }
    }
}
