/*
 * Declares accessors for a position, seven separately obtained Stack<ContactInfo> instances, and
 * signal, cleaner, picture-cache and push-target objects, plus setters for two integers.
 */
package stack;

import sp.NotificationCleaner;
import sp.PushTarget;
import sp.SignalInfo;

import vp.PictureCache;
import vp.Vec2;

import xp.ContactInfo;

public interface ExecutionState {
  Vec2 getPosition();

  Stack<ContactInfo> getPrimaryStack();

  /**
   * This interface places no range on the level or mode value.
   */
  void setLevel(int paramInt);

  void setMode(int paramInt);

  Stack<ContactInfo> getSecondaryStack();

  Stack<ContactInfo> getTertiaryStack();

  Stack<ContactInfo> getQuaternaryStack();

  SignalInfo getSignalInfo();

  NotificationCleaner getCleaner();

  PictureCache getPictureCache();

  PushTarget getPushTarget();

  Stack<ContactInfo> getQuinaryStack();

  Stack<ContactInfo> getSenaryStack();

  Stack<ContactInfo> getSeptenaryStack();
}
