/*
 * Tests NigerGeoCatalog's suggestions: matching that ignores accents, case and surrounding spaces,
 * with names that start with the query listed first. It also tests limit clamping and whether
 * hasMore reports that matches were cut.
 */
package com.example.agripredict.domain.geo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NigerGeoCatalogTest {

    @Test
    fun matchIgnoresAccentsAndCaseAndPutsPrefixesFirst() {
        // An upper-case query without the accent and with a leading space still finds the accented
        // region.
        assertEquals(listOf("Tillabéri"), NigerGeoCatalog.suggestRegions(" TILLABERI").items)

        val result = NigerGeoCatalog.suggestRegions("a")
        // Agadez starts with "a", so it comes before Diffa and Maradi, which only contain it.
        assertEquals(listOf("Agadez", "Diffa", "Maradi"), result.items)
        assertTrue(result.hasMore)
    }

    @Test
    fun limitIsClampedAndHasMoreTellsWhetherMatchesWereCut() {
        // A limit of 0 is raised to 1, and a limit of 500 is cut to 20.
        assertEquals(1, NigerGeoCatalog.suggestCommunes("", limit = 0).items.size)
        assertEquals(20, NigerGeoCatalog.suggestVillages("", limit = 500).items.size)

        // The empty query returns all 8 regions with hasMore false at limit 8, but hasMore is true
        // at limit 7.
        val all = NigerGeoCatalog.suggestRegions("", limit = 8)
        assertEquals(8, all.items.size)
        assertFalse(all.hasMore)
        assertTrue(NigerGeoCatalog.suggestRegions("", limit = 7).hasMore)
        assertTrue(NigerGeoCatalog.suggestCommunes("zzz").items.isEmpty())
    }
}
