package stack;

import sp.NotificationCleaner;
import sp.PushTarget;
import sp.SignalInfo;

import vp.PictureCache;
import vp.Vec2;

import xp.ContactInfo;

/**
 * Exposes seven separate ContactInfo stacks plus position, level, mode and shared services.
 */
public interface ExecutionState {
  Vec2 getPosition();

  Stack2<ContactInfo> getPrimaryStack();

  /**
   * Accepts any int; no range is enforced here.
   */
  void setLevel(int paramInt);

  void setMode(int paramInt);

  Stack2<ContactInfo> getSecondaryStack();

  Stack2<ContactInfo> getTertiaryStack();

  Stack2<ContactInfo> getQuaternaryStack();

  SignalInfo getSignalInfo();

  NotificationCleaner getCleaner();

  PictureCache getPictureCache();

  PushTarget getPushTarget();

  Stack2<ContactInfo> getQuinaryStack();

  Stack2<ContactInfo> getSenaryStack();

  Stack2<ContactInfo> getSeptenaryStack();
}
