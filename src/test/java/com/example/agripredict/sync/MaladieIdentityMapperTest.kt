/*
 * Checks that MaladieIdentityMapper gives the same disease UUID from a model label or from its
 * legacy numeric id. Labels are trimmed and matched without regard to case. An unknown or blank
 * label and an unknown or null id give null.
 */
package com.example.agripredict.sync

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class MaladieIdentityMapperTest {

    @Test
    fun knownLabelGivesTheSameUuidAsItsLegacyId() {
        // Surrounding spaces and lower case still map to id 18.
        val label = " tomato___late_blight "
        assertEquals(18, MaladieIdentityMapper.legacyIdFromLabel(label))
        val uuid = MaladieIdentityMapper.maladieUuidFromLabel(label)
        assertNotNull(uuid)
        assertEquals(uuid, MaladieIdentityMapper.maladieUuidFromLegacyId(18))
        // The exact-case label gives the same UUID as the padded lower-case one.
        assertEquals(uuid, MaladieIdentityMapper.maladieUuidFromLabel("Tomato___Late_blight"))
    }

    @Test
    fun unknownLabelOrIdGivesNull() {
        assertNull(MaladieIdentityMapper.maladieUuidFromLabel("Banana___Sigatoka"))
        assertNull(MaladieIdentityMapper.maladieUuidFromLabel("  "))
        assertNull(MaladieIdentityMapper.maladieUuidFromLegacyId(99))
        // A null id returns null rather than throwing.
        assertNull(MaladieIdentityMapper.maladieUuidFromLegacyId(null))
    }
}
