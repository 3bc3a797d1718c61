/*
 * Turns a list of messages into the mixed row list the chat screen shows. Each message becomes a
 * ChatsViewMessage row, a date-category header is inserted whenever the day changes, and at most
 * one NewMessagesTitle goes before the first unread incoming message. sortList drives everything:
 * showDateCategory and getDateCategory decide on and label the headers, and getSentDate formats
 * each row's time. The running state (sortedList, currentCategoryDate and hasNewMessageTitle)
 * lives in fields, so a second sortList call on the same instance appends to the first call's
 * list.
 */
package za.co.belnera.jaldavel.chatsview;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import za.co.belnera.jaldavel.R;
import za.co.jaldavel.clientbeans.domain.message.Message;

public class ChatMessageSorter {
	private final List<Message> messageList;
	private List<Object> sortedList = new ArrayList<Object>();
	private Date currentCategoryDate = new Date();
	private static final String DATE_CAT_FORMAT = "dd MMM";
	private static final String DATE_CAT_PREV_YEAR = "dd MMM yyyy";
	private Long profileId;
	private Context context;
	/**
	 * Set once the title row is added. From then on it also switches getSentDate to its
	 * date-or-time format.
	 */
	boolean hasNewMessageTitle = false;

	public ChatMessageSorter(Context context, List<Message> messageList,
			Long profileId) {
		this.messageList = messageList;
		this.context = context;
		this.profileId = profileId;
	}

	public List<Object> sortList() {
		int length = messageList.size();
		boolean showNewMessage = true;
		int newMessageCount = 0;
		int newMessageCountHolderPosition = 0;

		// Requires a non-empty list, since get(0) on an empty one throws. If the first message is
		// itself unread and from someone else, no new-messages title appears anywhere in the list.
		if (!messageList.get(0).isRead()
				&& !messageList.get(0).getSenderId().equals(profileId)) {
			showNewMessage = false;

		}

		for (int i = 0; i < length; i++) {
			// check if it's a date cat

			ChatsViewMessage chatViewMessage = new ChatsViewMessage(
					messageList.get(i));
			Date messageDate = chatViewMessage.getDateCreated();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					DateFormat.getDateFormat(context).format(messageDate));
			dateFormat.setTimeZone(TimeZone.getDefault());

			// The header is added before the message it belongs to. It becomes the reference date
			// for the following messages.
			if (showDateCategory(i, messageDate, currentCategoryDate)) {
				sortedList.add(getDateCategory(messageDate));
				currentCategoryDate = messageDate;
			}

			// Only the first unread message from another sender gets the title. The title's index
			// is kept so its text can be filled in after the loop, once the count is known.
			if (messageList.get(i).isRead() == false
					&& hasNewMessageTitle == false
					&& showNewMessage == true
					&& !messageList.get(i).getSenderId().equals(profileId)) {
				sortedList.add(new NewMessagesTitle());
				newMessageCountHolderPosition = sortedList.size() - 1;
				newMessageCount++;
				hasNewMessageTitle = true;
			}

			// For the message that just received the title, the last index still equals the
			// title's index, so it isn't counted twice. Every later message adds one, own and read
			// ones included. For example, [read, unread incoming, own] gives a count of 2.
			if (hasNewMessageTitle == true
					&& sortedList.size() - 1 != newMessageCountHolderPosition) {

				newMessageCount++;

			}

			// add the date sent format to the string
			chatViewMessage.setSentDate(getSentDate(messageDate));
			sortedList.add(chatViewMessage);

		}

		// The instanceof check guards the cast. The label becomes the count, a space, then the
		// newMessges string, for example "2 " plus that text.
		if (newMessageCount > 0
				&& hasNewMessageTitle
				&& sortedList.get(newMessageCountHolderPosition) instanceof NewMessagesTitle) {
			((NewMessagesTitle) sortedList.get(newMessageCountHolderPosition))
					.setName(newMessageCount + " "
							+ context.getString(R.string.newMessges));

		}

		return sortedList;
	}

	private String getSentDate(Date dateMessage) {
		String sentDate;
		// Relies on the order in sortList: the flag is already true for the message carrying the
		// title and for all later ones. Those show HH:mm only when sent today and dd-MM otherwise,
		// while earlier messages always show HH:mm.
		if (hasNewMessageTitle) {

			if (DateUtils.isToday(dateMessage.getTime())) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				sentDate = dateFormat.format(dateMessage);
			} else {

				SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM");
				sentDate = dateFormat.format(dateMessage);
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			sentDate = dateFormat.format(dateMessage);

		}

		return sentDate;
	}

	private boolean showDateCategory(int i, Date messageDate,
			Date lastDateCategoryDate) {

		boolean show = false;

		// The first message always gets a header. A later one gets a header only when the last row
		// isn't a DateCategory (NewMessagesTitle counts, being a subclass) and its day differs
		// from the last header's date.
		if (i > 0) {
			if (!(sortedList.get(sortedList.size() - 1) instanceof DateCategory)) {
				if (!isSameDay(messageDate, lastDateCategoryDate)) {
					show = true;
				}
			}
		} else {

			show = true;

		}

		return show;
	}

	private DateCategory getDateCategory(Date messageDate) {
		DateCategory dateCategory = new DateCategory();

		if (DateUtils.isToday(messageDate.getTime())) {
			// With a null context, today and yesterday headers are left without a name.
			if (context != null)
				dateCategory.setName(context.getString(R.string.dateToday));

		} else if (isYesterday(messageDate)) {
			if (context != null)
				dateCategory.setName(context.getString(R.string.dateYesterday));

		} else {
			Calendar calMess = Calendar.getInstance();
			calMess.setTime(messageDate);

			Calendar calNow = Calendar.getInstance();
			calNow.setTime(new Date());

			// Headers from other calendar years include the year, while same-year headers show
			// only the day and month name.
			if (calMess.get(Calendar.YEAR) != calNow.get(Calendar.YEAR)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						DATE_CAT_PREV_YEAR);
				dateCategory.setName(dateFormat.format(messageDate));
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						DATE_CAT_FORMAT);
				dateCategory.setName(dateFormat.format(messageDate));
			}

		}

		return dateCategory;
	}

	private boolean isSameDay(Date messageDate, Date categoryDate) {

		// Compares year and day of year in the default calendar. Two times a millisecond apart
		// across midnight therefore count as different days.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(messageDate);
		cal2.setTime(categoryDate);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	private boolean isYesterday(Date d){
		// A date is yesterday when shifting it forward by exactly one DAY_IN_MILLIS lands within
		// today.
		return DateUtils.isToday(d.getTime() + DateUtils.DAY_IN_MILLIS);
	}

}
