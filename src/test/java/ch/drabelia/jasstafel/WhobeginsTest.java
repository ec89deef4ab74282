package ch.drabelia.jasstafel;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhobeginsTest {
    @Test
    public void guessPlayerNamesSplitsTeamsAndSeatsThemAlternately() {
        assertArrayEquals(new String[]{"Anna", "Cla", "Eva 1", "Bea", "Dan", "Eva 2"},
                Whobegins.guessPlayerNames(new String[]{"Anna & Bea", "Cla/Dan", "Eva"}));
        assertArrayEquals(new String[]{"A", "C", "B", "D"}, Whobegins.guessPlayerNames(new String[]{"A+B", "C , D"}));
    }
}
