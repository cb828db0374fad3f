/*
 * Holds only nested callback interfaces and no logic; each one is a contract that an asynchronous
 * task or a UI component implements to report its outcome back to its caller. Most pair onSuccess
 * with onError, and many add onUnauthorized so that an authorization failure arrives on its own
 * path instead of as an ordinary error. Several carry a childId, message id or expiry time on both
 * paths so the implementer can tell which request a result belongs to. None of them declares which
 * thread the callbacks run on or how many may fire.
 */
package com.rennonor.SchoolDiary.listener;

import com.rennonor.SchoolDiary.pojo.Authorization;
import com.rennonor.SchoolDiary.pojo.ChatMessage;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * Serves purely as a namespace: it has no fields or methods, so the nested types are referred to
 * as CustomListener.Name.
 */
public class CustomListener {
	/**
	 * The string result is tagged with a childId, but onError carries only a reason, so an
	 * implementer that needs to know which child failed must track that itself.
	 */
	public interface StringListener {
		public void onSuccess(String string, long childId);
		public void onError(String reason);
		public void onUnauthorized();
	}
	public interface AddExternalLinkListener {
		public void onSuccess(String status);
		public void onError(String reason);
		public void onUnauthorized();
	}
	public interface DeleteExternalLinksListener {
		public void onSuccess(String status);
		public void onError(String reason);
		public void onUnauthorized();
	}
	public interface ExternalLinksListener {
		public void onSuccess(String status);
		public void onError(String reason);
		public void onUnauthorized();
	}
	/**
	 * This interface and the three password and OTP interfaces after it have a no-argument
	 * onError, so a failure reaches the implementer with no reason text and no separate
	 * unauthorized case.
	 */
	public interface ForgotPasswordListener {
		public void onSuccess(String status);
		public void onError();
	}
	public interface RequestOTPListener {
		public void onSuccess(String status);
		public void onError();
	}
	public interface VerifyOTPListener {
		public void onSuccess(String status);
		public void onError();
	}
	public interface ResetPasswordListener {
		public void onSuccess(String status);
		public void onError();
	}
	/**
	 * Success hands over the Authorization object together with the childId it belongs to;
	 * onUnauthorized is kept apart from onError so an authorization failure can be handled
	 * differently from other failures.
	 */
	public interface LogInListener{
		public void onSuccess(Authorization authorization, long childId);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface LocationUpdateListener{
		public void onSuccess(Boolean status);
		public void onError();
	}
	public interface SignupListener{
		public void onSuccess(String loginCredentials);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface AddAuthorizedListener{
		public void onSuccess(String status);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface DeleteAuthorizedListener{
		public void onSuccess(String status);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface GetMessageViewListener{
		public void onSuccess(String loginCredentials);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface SendViewMessageListener{
		public void onSuccess(String status);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface FacebookAuthoriseListener{
		public void onSuccess(String status);
		public void onError(String errorReason);
		public void onUnauthorized();
	}
	public interface FeesConfigDataListener{
		public void onSuccess(FeesConfigData feesConfigData);
		public void onError(String errorReason);
		public void onUnauthorized();
	}



	/**
	 * Unlike StringListener, the childId is passed on both success and error, so one
	 * implementation can tell apart the results for several children.
	 */
	public interface ResponseListener {
		public void onSuccess(String response, long childId);
		public void onError(String errorReason, long childId);
	}
	
	public interface UserListener {
		public void onSuccess(UserResponse userResponse, long childId);
		public void onError();
		public void onUnauthorized();
	}
	
	/**
	 * Declares no error callback, so the boolean is the only outcome an implementer receives.
	 */
	public interface VersionUpgradeListener {
		public void onSuccess(boolean canUpgrade);
	}
	
	public interface ContactFetchListener {
		public void onSuccess(ArrayList<MyContact> contact, ArrayList<Tag> tags, long childId);
		public void onError(String errorReason, long childId);
	}
	
	/**
	 * Has the same payload as ContactFetchListener but without the childId on either path.
	 */
	public interface ContactFetchListenerForAdmin {
		public void onSuccess(ArrayList<MyContact> contact, ArrayList<Tag> tags);
		public void onError(String errorReason);
	}
	
	public interface CheckedSelectionListener {
		public void onAllChecked(boolean isAll);
	}

	public interface ContactSyncFinishListener {
		public void onSuccess(boolean isUpgabe);
	}
	
	public interface LogoutListener {
		public void onSuccess(String status);
		public void onError(String reason);
	}
	
	/**
	 * Besides the server's MessageResponse, the sent text, the sender code and the sending time
	 * are passed alongside it, so the implementer gets the sent values and the response in one
	 * call.
	 */
	public interface FirstReplyListener {
		public void onSuccess(MessageResponse chatMessage, String message,
				int sentBy, String sendingTime);
		public void onError(String errorReason);
	}
	
	public interface GroupSelectorListener {
		public void onSuccess(long msgId);
	}
	
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
	
	public interface GetRecordedVWeetListener {
		public void onSuccess(byte[] b, long timeStamp);
		public void onError();
	}
	
	/**
	 * Of all the interfaces in this class, only this one has an onStart callback besides the two
	 * outcomes, and its onSuccess takes no arguments.
	 */
	public interface DeleteEventListener {
		public void onError();
		public void onSuccess();
		public void onStart();
	}

	public interface AttendancePostListener {
		public void onError(String errorReason);
		public void onSuccess(String status);
	}
	
	public interface SingleStaffAttendancePostListener {
		public void onError(String errorReason);
		public void onSuccess(String staffName, long staffId, String statusCode);
	}

	public interface MessageStatusTaskListener {
		public void onError();
		public void onSuccess(String data);
	}
	 
	public interface MyWallListener {
		public void onError(String errorReason);
		public void onSuccess(ArrayList<Wall> arrayWall, long childId, long expiryTime);
	}
	
	public interface MyWallDetailsListener{
		public void onError(String errorReason);
		public void onSuccess(ChatMessage chatMessage);
	}
	/**
	 * replyExpiryTimeMillis is supplied on both paths, so a failed send still reports the expiry
	 * in milliseconds.
	 */
	public interface NewMessageSendListener {
		public void onSuccess(String status, long replyExpiryTimeMillis);
		public void onError(long replyExpiryTimeMillis);
	}
	
	public interface NewMessageListSendListener {
		public void onSuccess(ArrayList<MessageResponse> chatMessage, String message,
				int sentBy, String sendingTime);
		public void onError(String errorReason);
	}
	
	
	public interface ContactSearchListener {
		public void onSuccess(ArrayList<MyContact> searchedContact);
		public void onError();
	}
	
	public interface vWeetContactListener {
		public void onSuccess(ArrayList<MyContact> myContacts);
		public void onError(String errorReason);
	}

	/**
	 * isLastRecord travels with both success and error, so an implementer can detect the final
	 * batch even when that batch failed.
	 */
	public interface vWeetContactSyncStepByStepListener {
		public void onSuccess(ArrayList<MyContact> arrayListLocal, boolean isLastRecord);
		public void onError(String errorReason, boolean isLastRecord);
	}
 
	
	public interface AdaptorListener {
		public void adaptorCallBack(); 
	}

	public interface MenuListener { 
		public void setMenuItemVisible(); 
	}
	
	public interface LocationListener {
		public void onSuccess(String location);
		public void onError();
	}
	
	public interface ListItemListener {
		public void onItemClick(int position);
	}
	
	/**
	 * Delivers the okhttp3 ResponseBody itself; NewAttachmentBytesListener below delivers a byte
	 * array instead.
	 */
	public interface NewAttachmentListener {
		public void onSuccess(ResponseBody responseBody);
		public void onError();
	}
	
	public interface AddNewReminderListener {
		public void onSuccess(boolean isSuccess);
		public void onError();
	}
	
	public interface WallItemDeleteListener {
		public void onSuccess(boolean isSuccess);
		public void onError();
	}
	
	public interface NewAttachmentBytesListener {
		public void onSuccess(byte[] responseBody);
		public void onError();
	}
	
	public interface TagDeleteListener {
		public void onSuccess(long id);
		public void onError();
	}
	
	public interface CloseImageListener {
		public void onImageClosed(int index);
	}
	
	public interface TagsSyncListener {
		public void onSuccess(ArrayList<Tag> arrayTags);
		public void onError();
	}
	
	public interface VWeetSendListener {
		public void onSuccess(boolean isSuccess);
		public void onError();
	}
	
	public interface ContactUsListener {
		public void onSuccess(boolean isSuccess);
		public void onError();
	}
	
	public interface TagListener {
		public void onSuccess(boolean isSuccess);
		public void onError();
	}
	
	/**
	 * onError still carries msgId and sentBy so the implementer knows which message failed; only
	 * success gets the status, data and expiry time.
	 */
	public interface ChatDetailListener {
		public void onSuccess(String status, String data, long msgId, int sentBy, long expiryTime);
		public void onError(long msgId, int sentBy);
	}

	/**
	 * Both paths carry msgId and expiryTime; only success adds a status string.
	 */
	public interface MessageReadListener {
		public void onSuccess(String status, long msgId, long expiryTime);
		public void onError(long msgId, long expiryTime);
	}
 
	/**
	 * This interface and the next three share one shape: a string on success and a reason on
	 * failure, with no unauthorized path.
	 */
	public interface PendingApprovalListener {
		public void onSuccess(String string);
		public void onError(String reason);
	}

	public interface ApprovalListener {
		public void onSuccess(String string);
		public void onError(String reason);
	}

	public interface RejectListener {
		public void onSuccess(String string);
		public void onError(String reason);
	}

	public interface NewerThanPendingApprovalListener {
		public void onSuccess(String string);
		public void onError(String reason);
	}


	public interface DaycareListener {
		public void onSuccess(String status, String prompt);
		public void onError(String reason);
	}
	
	public interface FriendRequestAcceptedListener {
		public void onSuccess(boolean isSuccess);
	}
	
	/**
	 * Success carries an int reason alongside the flag, while the error callback has no arguments.
	 */
	public interface TimingListener {
		public void onSuccess(boolean isSuccess, int reason);
		public void onError();
	}
	
	public interface FooterMenuSelectedListener {
		public void clickedItem(String itemSelected);
	}

	/**
	 * This callback and the next take no arguments; they only signal that a change happened.
	 */
	public interface StoreSizeAdapterCallback {
		public void onSizeChangeCallback();
	}

	public interface StoreColorAdapterCallback {
		public void onColorChangeCallback();
	}
}
