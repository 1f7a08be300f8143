/*
 * Tests UiState.copy, whose last argument is a bit mask over the eleven fields in constructor
 * order: a set bit keeps the source state's field, and a clear bit takes the matching argument,
 * null included.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.installer.InstallStep;
import app.installer.UiState;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class UiStateTest {
    final UiState state = new UiState(InstallStep.Install, Map.of(), Map.of(), true, 0.5f, "label", "error",
            List.of(), null, "1.0", "notice");

    @Test
    public void aSetBitKeepsTheFieldAndAClearBitTakesTheArgument() {
        // 1999 is 11111001111 in binary: bits 4 and 5 are clear, so progress and label take the
        // null arguments, and every other field is kept.
        UiState copy = UiState.copy(state, null, null, null, false, null, null, null, null, null, null, null, 1999);
        assertEquals(new UiState(InstallStep.Install, Map.of(), Map.of(), true, null, null, "error", List.of(), null,
                "1.0", "notice"), copy);
        // 2046 clears only bit 0, so the step comes from the argument.
        assertEquals(InstallStep.Done, UiState.copy(state, InstallStep.Done, null, null, false, null, null, null, null, null, null, null, 2046).step);
        Map<InstallStep, Object> statuses = Map.of(InstallStep.Connect, "x");
        // 2045 clears only bit 1, the statuses, so progress keeps its 0.5.
        UiState onlyStatuses = UiState.copy(state, null, statuses, null, false, null, null, null, null, null, null, null, 2045);
        assertEquals(statuses, onlyStatuses.statuses);
        assertEquals(Float.valueOf(0.5f), onlyStatuses.progress);
    }

    @Test
    public void aNullTakenForARequiredFieldThrows() {
        // 2044 clears bits 0 and 1, so the null step argument is taken, and copy is expected to
        // reject it.
        assertThrows(NullPointerException.class,
                () -> UiState.copy(state, null, null, null, false, null, null, null, null, null, null, null, 2044));
    }
}
