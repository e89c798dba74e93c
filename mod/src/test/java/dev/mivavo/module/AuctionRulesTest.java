/*
 * Tests the auction helpers that cap the unit price and read a listing's price from its text
 * lines.
 */
package dev.mivavo.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mivavo.module.impl.donut.AuctionBuyConfirmation;
import dev.mivavo.module.impl.donut.AuctionSniper;

import java.util.List;

import org.junit.jupiter.api.Test;

class AuctionRulesTest {
    @Test
    void unitPriceIsRoundedUpAgainstTheMax() {
        // 1000 for 10 is 100 each; 1001 gives 100.1, which rounds up to 101 and exceeds the max; a
        // zero total, count or max fails.
        assertTrue(AuctionBuyConfirmation.withinLimit(1000, 10, 100));
        assertFalse(AuctionBuyConfirmation.withinLimit(1001, 10, 100));
        assertTrue(AuctionBuyConfirmation.withinLimit(8_000_000, 1, 8_000_000));
        assertFalse(AuctionBuyConfirmation.withinLimit(0, 1, 100));
        assertFalse(AuctionBuyConfirmation.withinLimit(100, 0, 100));
        assertFalse(AuctionBuyConfirmation.withinLimit(100, 1, 0));
    }

    @Test
    void listingPriceIsTheLastDollarLine() {
        // "$oops" does not parse, so the last parsable $ line, " $2.5M " once trimmed, gives
        // 2,500,000; "Price: 5k" has no $ and "$0" gives no positive price, so the result is -1.
        assertEquals(2_500_000, AuctionSniper.listingPrice(List.of("Seller: Steve", "$1m", " $2.5M ", "$oops")));
        assertEquals(-1, AuctionSniper.listingPrice(List.of("Price: 5k", "$0")));
    }
}
