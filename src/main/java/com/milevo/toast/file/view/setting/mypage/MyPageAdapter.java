/*
 * Shows the account page as a RecyclerView. Position 0 is the static user header, position 1 the
 * e-mail row, and the last position the logout button, with contracts filling the rows in between.
 * Every holder subscribes its clicks to the subjects inherited from RxRecyclerViewAdapter. Row
 * clicks send an (adapter position, tag) pair on the item subject, and taps on the e-mail text
 * send a (view id, tag) pair on the action subject. setItems replaces the contract list and
 * redraws everything, while setUserEmail redraws only row 1.
 */
package com.milevo.toast.file.view.setting.mypage;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.recyclerview.SimpleItemViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.view.setting.mypage.model.SubscriptionItem;
import com.milevo.toast.file.view.setting.mypage.model.UsingStatus;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class MyPageAdapter extends RxRecyclerViewAdapter {
    /**
     * The activity compares a row's view type with the literal 4, which is VIEW_TYPE_BUTTON.
     */
    private static final int VIEW_TYPE_CONTRACT = 0x03;
    private static final int VIEW_TYPE_ACCOUNT = 0x02;
    private static final int VIEW_TYPE_STATIC = 0x01;
    private static final int VIEW_TYPE_BUTTON = 0x04;

    /**
     * getItemCount reads its size, so a list is kept here from the constructor on.
     */
    private List<SubscriptionItem> items;
    private String userEmail;

    MyPageAdapter() {
        items = new ArrayList<>();
    }

    // Contracts plus the static header, the e-mail row and the logout button
    @Override
    public int getItemCount() {
        // For example, two contracts give five rows: header, e-mail, two contracts and the button.
        return items.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_STATIC;
        } else if (position == 1) {
            return VIEW_TYPE_ACCOUNT;
        } else if (position >= getItemCount() - 1) {
            return VIEW_TYPE_BUTTON;
        } else {
            return VIEW_TYPE_CONTRACT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's view type, which matches the type onCreateViewHolder built for
        // that holder.
        int itemViewType = holder.getItemViewType();

        // The header and the button bind nothing here. The header fills itself once, at creation,
        // from AppSession.
        if (itemViewType == VIEW_TYPE_BUTTON || itemViewType == VIEW_TYPE_STATIC) {
            return;
        } else if (itemViewType == VIEW_TYPE_ACCOUNT) {
            ((EmailViewHolder)holder).bindEmail(userEmail);
        } else if (itemViewType == VIEW_TYPE_CONTRACT) {
            // Contracts are offset by the header and e-mail rows, so position 2 maps to items[0].
            SubscriptionItem contract = items.get(position - 2);
            ((ContractViewHolder)holder).bind(contract);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BUTTON) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mypage_log_out_item, parent, false);
            return new SimpleItemViewHolder(view, itemEventSubject, parent);
        } else if (viewType == VIEW_TYPE_STATIC) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mypage_static_item, parent, false);
            return new StaticViewHolder(view, itemEventSubject, parent);
        } else if (viewType == VIEW_TYPE_ACCOUNT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.mypage_email_item, parent, false);
            return new EmailViewHolder(view, itemEventSubject, actionEventSubject, parent);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contract_item, parent, false);
            return new ContractViewHolder(view, itemEventSubject, parent);
        }
    }

    void setItems(List<SubscriptionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
        // Only the e-mail row is redrawn, and it reads userEmail in bindEmail.
        notifyItemChanged(1);
    }

    private static class ContractViewHolder extends RecyclerView.ViewHolder {
        private final TextView groupTextView;
        private final TextView productNameTextView;
        private final TextView usageStateTextView;
        private final TextView usagePeriodTextView;
        private final Group periodGroup;

        /**
         * Product name rule: a null name shows the basic-product label, a file-manager item shows
         * the premium label, and any other item shows its own name. The null check comes first, so
         * a file-manager item without a name shows the basic label.
         */
        private void bind(SubscriptionItem contract) {
            bindGroup(contract.getGroup());
            bindUsageState(contract);

            if (contract.getProductName() == null) {
                productNameTextView.setText(R.string.label_basic_product_name);
            } else if (contract.getGroup() == SubscriptionGroup.FILE_MANAGER) {
                productNameTextView.setText(R.string.label_premium_subscription);
            } else {
                productNameTextView.setText(contract.getProductName());
            }

            long usageStart = contract.getUsageStart();
            long usageEnd = contract.getUsageEnd();

            // FREE uses c12. Every other status, including null, uses main_tab.
            int colorResId = contract.getStatus() != UsingStatus.FREE ? R.color.main_tab : R.color.c12;
            usageStateTextView.setTextColor(ContextCompat.getColor(AppApplication.appContext, colorResId));

            // A start time above 0 shows "start ~ end" in the yy.MM.dd. pattern, and an end time
            // of 0 or less leaves it as "start ~ ". A start time of 0 or less hides the whole
            // period group.
            if (usageStart > 0) {
                String usagePeriod = DateTimeFormats.formatDateWithPattern(usageStart, "yy.MM.dd.");

                usagePeriod = StringUtils.concat(usagePeriod, " ~ ");

                if (usageEnd > 0) {
                    usagePeriod = StringUtils.concat(usagePeriod,
                            DateTimeFormats.formatDateWithPattern(usageEnd, "yy.MM.dd."));
                }

                usagePeriodTextView.setText(usagePeriod);
                periodGroup.setVisibility(View.VISIBLE);
            } else {
                periodGroup.setVisibility(View.GONE);
            }

            // The activity reads this tag as the SubscriptionItem that opens product details.
            itemView.setTag(contract);
        }

        private void bindGroup(SubscriptionGroup group) {
            // A null group returns before touching the text or the icon, so a recycled row keeps
            // what it showed before.
            if (group == null) {
                return;
            }

            switch (group) {
                case FILE_MANAGER:
                    groupTextView.setText(R.string.product_catalog_file_manager);
                    break;
                case STORAGE:
                    groupTextView.setText(R.string.label_product_group_storage);
                    break;
                case DRIVE:
                    groupTextView.setText(R.string.label_product_group_drive);
                    break;
                case DEVICE:
                    groupTextView.setText(R.string.label_product_group_device);
                    break;
                default:
                    groupTextView.setText("");
                    break;
            }

            // The icon is cleared explicitly for other groups because holders are reused across
            // rows.
            if (group == SubscriptionGroup.FILE_MANAGER) {
                groupTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_subscribe, 0);
            } else {
                groupTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        private void bindUsageState(SubscriptionItem contract) {
            UsingStatus status = contract.getStatus();

            if (status == null) {
                return;
            }

            switch (status) {
                case REGULAR_PAYMENT:
                    usageStateTextView.setText(R.string.label_product_state_using_charged);
                    break;
                case EVENT:
                    usageStateTextView.setText(R.string.label_product_state_using);
                    break;
                case FREE:
                    // A free storage item reads as plain "using" rather than "using free".
                    if (contract.getGroup() == SubscriptionGroup.STORAGE) {
                        usageStateTextView.setText(R.string.label_product_state_using);
                    } else {
                        usageStateTextView.setText(R.string.label_product_state_using_free);
                    }
                    break;
                case WILL_BE_CANCELED:
                    usageStateTextView.setText(R.string.label_product_state_refund);
                    break;
                case WILL_BE_CHANGED:
                    usageStateTextView.setText(R.string.label_product_state_changed);
                    break;
                default:
                    usageStateTextView.setText("");
                    break;
            }
        }

        @SuppressWarnings("unused")
        private void emitClick(PublishSubject subject, View view) throws Exception {
            subject.onNext(new Pair<>(getAdapterPosition(), view.getTag()));
        }

        private void bindClick(PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            RxViews.clicksInGroup(itemView, parent)
                    .subscribe(view -> emitClick(itemEventSubject, view));
        }

        private ContractViewHolder(View view, PublishSubject<Pair<Integer, Object>> itemEventSubject,
                                   ViewGroup parent) {
            super(view);

            groupTextView = view.findViewById(R.id.product_group_textview);
            productNameTextView = view.findViewById(R.id.product_name_textview);
            usageStateTextView = view.findViewById(R.id.usage_state_textview);
            usagePeriodTextView = view.findViewById(R.id.usage_period_textview);

            periodGroup = view.findViewById(R.id.period_text_group);

            bindClick(itemEventSubject, parent);
        }
    }

    private static class EmailViewHolder extends RecyclerView.ViewHolder {
        private final TextView emailTextView;

        /**
         * A null email falls back to the e-mail of the AppSession user. The text view's tag is set
         * to the same value, and the activity receives that tag.
         */
        private void bindEmail(String email) {
            User user = AppSession.getUser();

            if (email == null && user != null) {
                email = user.getEmail();
            }

            emailTextView.setText(email);
            emailTextView.setTag(email);
        }

        @SuppressWarnings("unused")
        private void emitClick(PublishSubject subject, View view) throws Exception {
            subject.onNext(new Pair<>(getAdapterPosition(), view.getTag()));
        }

        private void bindClicks(PublishSubject<Pair<Integer, Object>> itemEventSubject,
                                PublishSubject<Pair<Integer, Object>> actionEventSubject,
                                ViewGroup viewGroup) {
            RxViews.clicksInGroup(itemView, viewGroup)
                    .subscribe(view -> emitClick(itemEventSubject, view));
            // The e-mail text gets its own click stream on the action subject, separate from the
            // row's click on the item subject.
            RxViews.clicksInGroup(emailTextView, viewGroup)
                    .subscribe(view -> actionEventSubject.onNext(
                            new Pair<>(view.getId(), view.getTag())));
        }

        private EmailViewHolder(View view, PublishSubject<Pair<Integer, Object>> itemEventSubject,
                                PublishSubject<Pair<Integer, Object>> actionEventSubject,
                                ViewGroup viewGroup) {
            super(view);

            emailTextView = view.findViewById(R.id.email_textview);

            bindClicks(itemEventSubject, actionEventSubject, viewGroup);
        }
    }

    private static class StaticViewHolder extends RecyclerView.ViewHolder {
        private final ImageView loginTypeImageView;
        private final TextView userIdTextView;
        private final TextView loginTypeTextView;

        /**
         * Runs once from the constructor. With no session user, or an icon resource of 0 or less,
         * the views keep their layout defaults.
         */
        private void bindUserInfo() {
            User user = AppSession.getUser();

            if (user != null) {
                userIdTextView.setText(user.getDisplayId());

                LoginConfig.TYPE loginType = user.getLoginType();
                int iconResId = loginType.getSettingIconRes();

                if (iconResId > 0) {
                    loginTypeTextView.setTextColor(
                            ContextCompat.getColor(AppApplication.appContext, loginType.getColorRes()));
                    loginTypeTextView.setText(loginType.getTitleRes());
                    loginTypeImageView.setImageResource(iconResId);
                }
            }
        }

        @SuppressWarnings("unused")
        private void emitClick(PublishSubject subject, View view) throws Exception {
            subject.onNext(new Pair<>(getAdapterPosition(), view.getTag()));
        }

        private void bindClicks(PublishSubject<Pair<Integer, Object>> subject, ViewGroup viewGroup) {
            RxViews.clicksInGroup(itemView, viewGroup)
                    .subscribe(view -> emitClick(subject, view));
        }

        private StaticViewHolder(View view, PublishSubject<Pair<Integer, Object>> subject,
                                 ViewGroup viewGroup) {
            super(view);

            loginTypeImageView = view.findViewById(R.id.login_type_imageview);
            userIdTextView = view.findViewById(R.id.user_id_textview);
            loginTypeTextView = view.findViewById(R.id.login_type_textview);

            bindUserInfo();
            bindClicks(subject, viewGroup);
        }
    }
}
