/*
 * Offers autocomplete suggestions over three fixed lists of Niger place names: regions, communes
 * and villages. Each public entry point passes its list to one shared matcher. The matcher strips
 * accents and case from both the query and each name, keeps names that contain the query, and puts
 * prefix matches first. It returns a capped page of names plus a flag saying whether more matched.
 */
package com.example.agripredict.domain.geo

import java.text.Normalizer

object NigerGeoCatalog {

    /**
     * hasMore is true when more names qualified than the capped items list holds, so a caller can
     * tell that the query should be narrowed.
     */
    data class Suggestions(
        val items: List<String>,
        val hasMore: Boolean
    )

    private val regions = listOf(
        "Agadez",
        "Diffa",
        "Dosso",
        "Maradi",
        "Niamey",
        "Tahoua",
        "Tillabéri",
        "Zinder"
    )

    private val communes = listOf(
        "Abala", "Abalak", "Aderbissinat", "Aguié", "Arlit", "Ayerou", "Bagaroua", "Balleyara",
        "Banibangou", "Bankilaré", "Belbedji", "Bermo", "Bilma", "Birni N'Konni", "Boboye",
        "Bosso", "Bouza", "Dakoro", "Damagaram Takaya", "Diffa", "Dioundiou", "Dogondoutchi",
        "Dosso", "Dungass", "Falmey", "Filingué", "Gaya", "Gazaoua", "Gothèye", "Goudoumaria",
        "Gouré", "Guidan Roumdji", "Iferouane", "Illéla", "Ingall", "Kantché", "Keita",
        "Kollo", "Loga", "Madaoua", "Madarounfa", "Magaria", "Maïné Soroa", "Malbaza",
        "Mayahi", "Mirriah", "N'Gourti", "N'Guigmi", "Ouallam", "Say", "Tahoua", "Takeita",
        "Tanout", "Tassara", "Tchintabaraden", "Tchirozerine", "Téra", "Tesker", "Tessaoua",
        "Tibiri", "Tillabéri", "Tillia", "Torodi", "Ville de Maradi", "Ville de Niamey",
        "Ville de Tahoua", "Ville de Zinder"
    )

    /**
     * Some names appear in more than one list, such as Abala or Tillabéri, so the same query can
     * match in several lists.
     */
    private val villages = listOf(
        "Abala", "Abalak", "Aderbissinat", "Adjekoria", "Affala", "Agadez", "Aguié", "Akoubounou",
        "Alakoss", "Albarkaram", "Allakaye", "Alléla", "Anzourou", "Arlit", "Attantane", "Ayerou", "Azagor",
        "Azarori", "Azeye", "Babankatami", "Badaguichiri", "Bader Goula", "Bagaroua", "Bambeye", "Bana",
        "Bandé", "Bangui", "Banibangou", "Bankilaré", "Baoudetta", "Barmou", "Bazaga", "Bengou", "Bermo",
        "Bibiyergou", "Bilma", "Birni Lallé", "Birni N'Gaouré", "Birni N'Konni", "Bitinkodji", "Bosso",
        "Bouné", "Bouza", "Chadakori", "Chetimari", "Dabaga", "Dakoro", "Dakoussa", "Damagaram Takaya",
        "Dan Barto", "Dan-Goulbi", "Dan-Issa", "Dan-Kassari", "Dannet", "Dantchiao", "Daouché", "Dargol",
        "Déoulé", "Dessa", "Diagourou", "Diantchandou", "Diffa", "Dingazi", "Dioundiou", "Dirkou",
        "Djado", "Djiratawa", "Dogo", "Dogo-Dogo", "Dogondoutchi", "Dogonkiria", "Doguerawa", "Dosso",
        "Doumega", "Doungou", "Droum", "Dungass", "El Allassane Maïreyrey", "Fabidji", "Fachi", "Fakara",
        "Falenko", "Falmey", "Falwel", "Farey", "Filingué", "Foulatari", "Gabi", "Gadabedji", "Gaffati",
        "Galma Koudawatché", "Gamou", "Gangara", "Garagoumsa", "Garankédey", "Garhanga", "Gaya", "Gazaoua",
        "Gollé", "Goroubankassam", "Gorouol", "Gothèye", "Gouchi", "Goudoumaria", "Gougaram", "Gouna",
        "Gouré", "Guéchémé", "Gueskérou", "Guidan Amoumoune", "Guidan Roumdji", "Guidan Sori", "Guidiguir",
        "Guidimouni", "Guilladjé", "Hamdallaye", "Hamdara", "Harikanassou", "Hawandawaki", "Ibohamane",
        "Ichirnawa", "Iferouane", "Illéla", "Imanan", "Inatès", "Ingall", "Issawane", "Kablewa", "Kalfou",
        "Kanan-Bakaché", "Kankandi", "Kantché", "Kao", "Karakara", "Karguibangou", "Karma", "Karofane",
        "Keita", "Kellé", "Kiéché", "Kiota", "Kirtachi", "Kokorou", "Kolleram", "Kollo", "Koona", "Korahane",
        "Koré Maïroua", "Korgom", "Kornaka", "Kouré", "Kourfeye Centre", "Kourni", "Kourteye", "Koygolo",
        "Kwaya", "Liboré", "Loga", "Madaoua", "Madarounfa", "Magaria", "Maïjirgui", "Maïné Soroa",
        "Maïyara", "Makalondi", "Malawa", "Malbaza", "Maradi I", "Maradi II", "Maradi III", "Matamey",
        "Matankari", "Mayahi", "Mazamni", "Méhana", "Mirriah", "Moa", "Mokko", "Namaro", "N'Dounga",
        "N'Gonga", "N'Gourti", "N'Guelbely", "N'Guigmi", "Niamey I", "Niamey II", "Niamey III",
        "Niamey IV", "Niamey V", "Olléléwa", "Ouallam", "Ourafane", "Ourno", "Ouro Guéladjo", "Roumbou I",
        "Sabon Guida", "Sabon Machi", "Saé Saboua", "Safo", "Sakoïra", "Sambéra", "Sanam", "Sarkin Haoussa",
        "Sarkin Yamma", "Sassoumbroum", "Say", "Simiri", "Sinder", "Sokorbé", "Soucoucoutane", "Tabalak",
        "Tabelot", "Tabotaki", "Tagazar", "Tagriss", "Tahoua I", "Tahoua II", "Tajaé", "Takanamat", "Tama",
        "Tamaské", "Tamaya", "Tamou", "Tanda", "Tanout", "Tarka", "Tassara", "Tchadoua", "Tchaké",
        "Tchintabaraden", "Tchirozerine", "Tebaram", "Tenhya", "Téra", "Tesker", "Tessa", "Tessaoua",
        "Tibiri", "Tillabéri", "Tillia", "Timia", "Tirmini", "Tombokoirey I", "Tombokoirey II", "Tondikandia",
        "Tondikiwindi", "Torodi", "Toumour", "Tounouga", "Tsaouni", "Tsernaoua", "Wacha", "Wamé", "Yaouri",
        "Yékoua", "Yélou", "Youri", "Zabori", "Zermou", "Zinder I", "Zinder II", "Zinder III", "Zinder IV", "Zinder V"
    )

    /**
     * The default limit of 3 gives an empty query the first three regions in list order, with
     * hasMore true, since eight regions exceed the limit.
     */
    fun suggestRegions(query: String, limit: Int = 3): Suggestions = suggest(regions, query, limit)
    fun suggestCommunes(query: String, limit: Int = 3): Suggestions = suggest(communes, query, limit)
    fun suggestVillages(query: String, limit: Int = 3): Suggestions = suggest(villages, query, limit)

    /**
     * Items are the original accented spellings, never the normalized forms. Example with
     * communes, query "ab", limit 3: Abala and Abalak are prefix matches, Tchintabaraden and
     * Tillabéri only contain "ab". The result is Abala, Abalak, Tchintabaraden, with hasMore true.
     */
    private fun suggest(source: List<String>, query: String, limit: Int): Suggestions {
        val normalizedQuery = normalize(query)
        // Any requested limit is clamped to 1..20, so a limit of 0 or a negative one still yields
        // one item and 50 yields twenty.
        val safeLimit = limit.coerceIn(1, 20)
        // A query that is blank after trimming skips filtering and sorting, and the source keeps
        // its declared order.
        val ordered = if (normalizedQuery.isBlank()) {
            source
        } else {
            // Keep matches only, prefix matches first, then alphabetical by normalized name
            source
                .map { value ->
                    val normalizedValue = normalize(value)
                    // The query is never empty here, and any prefix match is also a contains
                    // match, so the second flag only changes ranking.
                    val startsWith = normalizedValue.startsWith(normalizedQuery)
                    val contains = normalizedValue.contains(normalizedQuery)
                    // The value is paired with its two flags so that the filter and the sort can
                    // use them without matching again.
                    Triple(value, startsWith, contains)
                }
                .filter { it.third }
                .sortedWith(compareBy<Triple<String, Boolean, Boolean>>({ if (it.second) 0 else 1 }, { normalize(it.first) }))
                .map { it.first }
        }
        // hasMore compares against the full ordered list before it is truncated.
        return Suggestions(
            items = ordered.take(safeLimit),
            hasMore = ordered.size > safeLimit
        )
    }

    // Trims, strips diacritics and lowercases for accent-insensitive matching
    private fun normalize(value: String): String {
        // NFD splits letters such as é or ï into a base letter plus combining marks, which the
        // next line then removes.
        val base = Normalizer.normalize(value.trim(), Normalizer.Form.NFD)
        // Kotlin's lowercase() ignores the device locale, so matching does not change with the
        // user's language setting. "Maïné Soroa" becomes "maine soroa".
        return base.replace("\\p{M}+".toRegex(), "").lowercase()
    }
}
