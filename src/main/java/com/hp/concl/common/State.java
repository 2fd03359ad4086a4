package com.hp.concl.common;

/**
 * A named state; isState compares names exactly and case-sensitively, so a null name makes isState
 * throw NullPointerException
 */
public abstract class State {
  protected String name;

  /**
   * Constructor
   * @param name name of the state, compared to a String in isState
   */
  public State (String name) {
    initialize(name);
  }

  private void initialize(String name) {
    this.name = name;
  }

  /**
   * Determine whether this state is the given state
   * @param stateName name of the state to test for
   * @return true if stateName matches this state's name
   */
  public boolean isState(String stateName) {
    // compare Strings exactly
    return name.equals(stateName);
  }

  /**
   * Get the name of the state
   * @return name of the state
   */
  public String getName() {
    return name;
  }
}
