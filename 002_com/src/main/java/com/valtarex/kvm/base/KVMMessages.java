/*
 * Constants only: integer command codes, each followed by the String or boxed Integer values that
 * go with it. KvmSession.send takes an int event and two Object values, a shape these codes and
 * values fit.
 */
package com.valtarex.kvm.base;

/**
 * <p>
 * Title: com.valtarex.kvm - KVMMessages
 * </p>
 * 
 */

public interface KVMMessages
{
  // KVM System Commands
  public static final int CMD_POWER = 1;
  /**
   * The power values are display strings, not numbers, so compare them with equals.
   */
  public static final String POWER_ON = "Power On";
  public static final String POWER_OFF = "Power Off";
  public static final String POWER_CYCLE = "Power Cycle";
  public static final String POWER_REBOOT = "Reboot";

  // Video control
  public static final int VIDEO_THROTTLE = 2;
  /**
   * The five throttle limits hold 0 through 4; new Integer always makes a distinct object, so
   * compare these with equals, never with ==.
   */
  public static final Integer VIDEO_THROTTLE_limit_1 = new Integer(0);
  public static final Integer VIDEO_THROTTLE_limit_2 = new Integer(1);
  public static final Integer VIDEO_THROTTLE_limit_3 = new Integer(2);
  public static final Integer VIDEO_THROTTLE_limit_4 = new Integer(3);
  public static final Integer VIDEO_THROTTLE_limit_5 = new Integer(4);

  /**
   * Color mode uses 0 for color and 1 for gray, and each depth constant's value equals its name
   * suffix: 3 to 7, then 9, 12 and 15.
   */
  public static final int CMD_COLOR_MODE = 3;
  public static final Integer COLOR_MODE_COLOR = new Integer(0);
  public static final Integer COLOR_MODE_GRAY = new Integer(1);
  public static final Integer COLOR_DEPTH_3 = new Integer(3);
  public static final Integer COLOR_DEPTH_4 = new Integer(4);
  public static final Integer COLOR_DEPTH_5 = new Integer(5);
  public static final Integer COLOR_DEPTH_6 = new Integer(6);
  public static final Integer COLOR_DEPTH_7 = new Integer(7);
  public static final Integer COLOR_DEPTH_9 = new Integer(9);
  public static final Integer COLOR_DEPTH_12 = new Integer(12);
  public static final Integer COLOR_DEPTH_15 = new Integer(15);

  /**
   * Mouse alignment, mouse acceleration and video enable have command codes but no value
   * constants.
   */
  public static final int CMD_MOUSE_ALIGNMENT = 4;

  public static final int CMD_MOUSE_ACCEL = 5;

  public static final int CMD_VIDEO_ENABLED = 6;
}
