package android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * The group keeps exactly one item selected: the first at the start, then the last one selected;
 * clicking the selected one off leaves it on; its listeners hear each new choice once.
 */
public class ExactlyOneSelectableGroupTest {

  /** A toggle like the app's radio buttons: a click flips it, listeners hear every set. */
  static class Toggle implements Selectable {
    private final List<ValueChangedListener<Boolean>> listeners = new ArrayList<>();
    private boolean selected;

    @Override public void addSelectStateChangeListener(ValueChangedListener<Boolean> l) { listeners.add(l); }
    @Override public void removeSelectStateChangedListener(ValueChangedListener<Boolean> l) { listeners.remove(l); }
    @Override public boolean isSelected() { return selected; }
    @Override public void setSelected(boolean selected) {
      this.selected = selected;
      for (ValueChangedListener<Boolean> l : new ArrayList<>(listeners)) l.onValueChanged(selected);
    }
    void click() { setSelected(!selected); }
  }

  @Test
  public void exactlyOneSelectedAndListenersTold() {
    Toggle a = new Toggle(), b = new Toggle(), c = new Toggle();
    c.setSelected(true);
    List<Boolean> heardByA = new ArrayList<>();
    a.addSelectStateChangeListener(heardByA::add);

    // The first item passed is the one selected, also over an item selected before.
    ExactlyOneSelectableGroup<Toggle> group = new ExactlyOneSelectableGroup<>(a, b, c);
    assertSame(a, group.getSelected());
    assertTrue(a.isSelected());
    assertFalse(b.isSelected());
    assertFalse(c.isSelected());
    assertEquals(List.of(true), heardByA);
    assertArrayEquals(new Toggle[]{a, b, c}, group.getSelectables());

    List<Toggle> heard = new ArrayList<>();
    group.addValueChangedListener(heard::add);

    b.click();
    assertSame(b, group.getSelected());
    assertFalse(a.isSelected());
    assertTrue(b.isSelected());
    assertFalse(c.isSelected());

    // Clicking the selected item does not leave the group empty, and is no new choice.
    b.click();
    assertTrue(b.isSelected());
    assertSame(b, group.getSelected());

    c.setSelected(true);
    assertFalse(b.isSelected());
    assertEquals(List.of(b, c), heard);
  }
}
