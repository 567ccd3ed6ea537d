/*
 * Container for the data a two-button dialog needs: the button text values, a click listener for
 * each button and for cancel, an optional note, and a flag per button that enables it. The nested
 * class is static, so it can be created without an outer DialogInfo.
 */
package com.obnoria.erp.data;

import android.view.View.OnClickListener;

public class DialogInfo {

  public static class TwoActionDialogInfo {
    /**
     * These fields have package access, so code in this package can read them directly without the
     * getters.
     */
    int firstButtonText;
    int secondButtonText;
    OnClickListener firstButtonClick, secondButtonClick, cancelButtonClick;
    String additionalNoteText;
    boolean enableSecondButton, enableFirstButton;

    /**
     * Both buttons start enabled. The cancel listener and the additional note stay null until
     * their setters are called.
     */
    public TwoActionDialogInfo(int firstButtonText, int secondButtonText, OnClickListener firstButtonClick,
        OnClickListener secondButtonclick) {
      super();
      this.firstButtonText = firstButtonText;
      this.secondButtonText = secondButtonText;
      this.firstButtonClick = firstButtonClick;
      this.secondButtonClick = secondButtonclick;
      enableSecondButton = true;
      enableFirstButton = true;
    }

    public String getAdditionalNoteText() {
      return additionalNoteText;
    }

    /**
     * This is the only setter that returns this, so only it can be chained after the constructor.
     */
    public TwoActionDialogInfo setAdditionalNoteText(String additionalNoteText) {
      this.additionalNoteText = additionalNoteText;
      return this;
    }

    public OnClickListener getCancelButtonClick() {
      return cancelButtonClick;
    }

    public void setCancelButtonClick(OnClickListener cancelButtonClick) {
      this.cancelButtonClick = cancelButtonClick;
    }

    public int getFirstButtonText() {
      return firstButtonText;
    }

    public void setFirstButtonText(int firstButtonText) {
      this.firstButtonText = firstButtonText;
    }

    public int getSecondButtonText() {
      return secondButtonText;
    }

    public void setSecondButtonText(int secondButtonText) {
      this.secondButtonText = secondButtonText;
    }

    public OnClickListener getSecondButtonClick() {
      return secondButtonClick;
    }

    public void setSecondButtonClick(OnClickListener secondButtonClick) {
      this.secondButtonClick = secondButtonClick;
    }

    public OnClickListener getFirstButtonClick() {
      return firstButtonClick;
    }

    public void setFirstButtonClick(OnClickListener firstButtonClick) {
      this.firstButtonClick = firstButtonClick;
    }

    public boolean isEnableSecondButton() {
      return enableSecondButton;
    }

    public void setEnableSecondButton(boolean enableSecondButton) {
      this.enableSecondButton = enableSecondButton;
    }

    public boolean isEnableFirstButton() {
      return enableFirstButton;
    }

    /**
     * Sets the flag that isEnableFirstButton returns.
     */
    public void setEnabledFirstdButton(boolean enable) {
      this.enableFirstButton = enable;
    }
  }
}
