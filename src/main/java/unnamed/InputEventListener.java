package unnamed;

public interface InputEventListener {

  void onCursorMoved(int position);

  void onTextComposed(String text);

  void onEditorAction(int action);

  void onTextCommitted(String text);

}
