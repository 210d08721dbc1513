/*
 * Five control states; cloneValues returns them as a cast, cloned array.
 */
package unnamed;

enum ControlMode {
  DISABLED,
  INACTIVE,
  COUNTING,
  BUTTON,
  DIALOG;

  public static ControlMode[] cloneValues() {
    return (ControlMode[])values().clone();
  }
}
