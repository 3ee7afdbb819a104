package com.valtarex.app.util;

import com.valtarex.app.Message;
import com.valtarex.util.AppResourceManager;
import com.valtarex.util.Format;

/**
 * Static helpers that show modal notification messages with no parent window.
 */
public class UserNotification
{
  public static final String CNAME = "UserNotification";

  /**
   * Announces to user that an invalid parameter was used.
   * 
   * @param invalidParameterName
   */
  public static void InvalidParameterMessageBox(String invalidParameterName)
  {
    // The parameter array order must match the placeholders of the resource string that is
    // formatted.
    Object[] dParam1 = new Object[1];
    dParam1[0] = invalidParameterName;
    Message.show(null, Format.QuotedMsgFormat(AppResourceManager.get("UserNotification_Invalid_Parameter"), dParam1));
  }

  /**
   * Announces to user that the Server is not available for viewing, along with reason.
   * 
   * @param serverName - appliance name.
   * @param reasonCode - reason viewing failed.
   */
  public static void ServerNotAvailableForViewing(String serverName, String reasonCode)
  {
    // Name goes in the first placeholder, reason code in the second.
    Object[] dParam = new Object[2];
    dParam[0] = serverName;
    dParam[1] = reasonCode;

    Message.show(null, Format.QuotedMsgFormat(AppResourceManager.get("UserNotification_Server_Unavailable_With_Reason"), dParam));
  }

  /**
   * Announces to user that the Server is not available for viewing, along with reason and detailed reason.
   * 
   * @param serverName - appliance name.
   * @param reasonCode - reason viewing failed.
   * @param reasonDetail - detailed reason viewing failed.
   */
  public static void ServerNotAvailableForViewing(String serverName, String reasonCode, String reasonDetail)
  {
    // Same message as the two-argument form with the detailed reason added as a third parameter;
    // placeholders the resource text lacks are not shown.
    Object[] dParam = new Object[3];
    dParam[0] = serverName;
    dParam[1] = reasonCode;
    dParam[2] = reasonDetail;

    Message.show(null, Format.QuotedMsgFormat(AppResourceManager.get("UserNotification_Server_Unavailable_With_Reason"), dParam));
  }

  /**
   * Announces to user that the Server is not available for viewing because the channel is in use.
   * 
   * @param serverName - appliance name.
   * @param channelDesc - channel description.
   * @param reasonDetail - reason viewing failed.
   */
  public static void ServerNotAvailableForViewingChannelInUse(String serverName, String channelDesc, String reasonDetail)
  {
    // The channel description takes the slot the other overloads use for the reason code.
    Object[] dParam = new Object[3];
    dParam[0] = serverName;
    dParam[1] = channelDesc;
    dParam[2] = reasonDetail;

    Message.show(null, Format.QuotedMsgFormat(AppResourceManager.get("UserNotification_Server_Unavailable_With_Reason"), dParam));
  }
}
