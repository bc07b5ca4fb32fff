/*
 * Shows notifications as swipeable cards that look different when read or unread, and passes taps
 * and deletes to NotifyRecyclerInterface. The adapter starts empty and only grows through
 * addNotifications. onBindViewHolder styles each card from the item's isRead string. Each
 * ViewHolder sets up its click listeners once, when it is created. Those listeners read the
 * holder's notification field, which bindContent replaces on every bind, so a tap always refers to
 * the item most recently bound to that holder.
 */
package com.evroro.dmsapollo.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.entities.Notification;
import com.evroro.dmsapollo.interfaces.NotifyRecyclerInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.ViewHolder> {

    private List<Notification> notifications = new ArrayList<>();
    private final Context context;
    private final NotifyRecyclerInterface notifyRecyclerInterface;
    private LayoutInflater layoutInflater;

    public NotificationRecyclerAdapter(Context context, NotifyRecyclerInterface notifyRecyclerInterface) {
        this.context = context;
        this.notifyRecyclerInterface = notifyRecyclerInterface;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notification bannerItem = getBannerItem(position);
        holder.bindContent(bannerItem);
        // A card counts as read only when isRead equals "true", ignoring case; it then gets the
        // read icon, grey text and a flat card. Anything else gets the unread icon, black text and
        // elevation 3. Both branches set every one of these properties, so a recycled card never
        // keeps the previous item's styling; a null isRead throws.
        if (bannerItem.getIsRead().equalsIgnoreCase("true")) {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_readed));
            holder.title.setTextColor(context.getResources().getColor(R.color.grey500));
            holder.dateCreated.setTextColor(context.getResources().getColor(R.color.grey500));
            holder.cardView.setCardElevation(0);
        } else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_unread));
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
            holder.dateCreated.setTextColor(context.getResources().getColor(R.color.black));
            holder.cardView.setCardElevation(3);
        }
        holder.title.setText(bannerItem.getDescr());
        // The date line shows getNotification(), and the title above shows getDescr().
        holder.dateCreated.setText(bannerItem.getNotification());
    }

    private Notification getBannerItem(int position) {
        return notifications.get(position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Appends the given notifications and redraws everything. A null or empty list adds nothing
     * and only logs an error.
     */
    public void addNotifications(List<Notification> list) {
        if (list != null && !list.isEmpty()) {
            notifications.addAll(list);
            notifyDataSetChanged();
        } else {
            Timber.e("Adding empty banner list.");
        }
    }

    /**
     * Removes all items without a notify call, so the visible cards stay until the adapter is next
     * notified.
     */
    public void clear() {
        notifications.clear();
    }

    public boolean isEmpty() {
        return notifications == null || notifications.isEmpty();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the first parent's context and is cached for every later row;
        // styling in onBindViewHolder uses the constructor's context instead.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = layoutInflater.inflate(R.layout.card_notification, parent, false);
        return new ViewHolder(view, notifyRecyclerInterface);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView imageView;
        public TextView dateCreated;

        private Notification notification;
        private View viewItem;
        private View viewDelete;
        private SwipeLayout swipeLayout;
        private CardView cardView;

        public ViewHolder(View view, NotifyRecyclerInterface notifyRecyclerInterface) {
            super(view);
            this.title = view.findViewById(R.id.title_card);
            this.imageView = view.findViewById(R.id.card_image);
            this.dateCreated = view.findViewById(R.id.dateCreated_card);
            this.swipeLayout = view.findViewById(R.id.swipe);
            this.viewDelete = view.findViewById(R.id.view_delete);
            this.viewItem = view.findViewById(R.id.view_item);
            this.cardView = view.findViewById(R.id.card_view);

            // Until the first bindContent call, notification is null, so a tap at that point would
            // pass null to notifySelected.
            viewItem.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    notifyRecyclerInterface.notifySelected(notification);
                }
            });

            // The swipe is closed before delete is reported, so the card slides back to its normal
            // position before the callback runs.
            viewDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    swipeLayout.close();
                    notifyRecyclerInterface.delete(notification);
                }
            });
        }

        public void bindContent(Notification notification) {
            this.notification = notification;
        }
    }
}
