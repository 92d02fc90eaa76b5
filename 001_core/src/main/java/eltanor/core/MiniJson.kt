/*
 * Parses JSON by recursive descent over a single cursor. value() looks at the first non-blank
 * character and hands off to the object, array, string, literal or number reader; each reader
 * advances the cursor past what it consumed. parse then accepts only trailing whitespace, and
 * every error reports the cursor position.
 */
package eltanor.core

/**
 * Lector JSON mínimo: objetos → `Map<String, Any?>`, arrays → `List<Any?>`, cadenas, números
 * (Double), true, false y null. Una entrada mal formada o con restos al final lanza
 * [IllegalArgumentException].
 */
object MiniJson {
    fun parse(text: String): Any? {
        val p = Parser(text)
        val v = p.value()
        p.skipWs()
        // For example, {"a":1} x parses the object, stops at 'x' and fails here.
        if (p.i != text.length) p.fail("contenido sobrante")
        return v
    }

    private class Parser(val s: String) {
        /**
         * This is the cursor into s; every reader leaves it just past the text it consumed.
         */
        var i = 0

        fun fail(msg: String): Nothing = throw IllegalArgumentException("JSON inválido en $i: $msg")

        fun skipWs() {
            while (i < s.length && s[i] in " \t\r\n") i++
        }

        fun expect(c: Char) {
            skipWs()
            if (i >= s.length || s[i] != c) fail("se esperaba '$c'")
            i++
        }

        fun value(): Any? {
            skipWs()
            if (i >= s.length) fail("fin inesperado")
            return when (val c = s[i]) {
                '{' -> obj()
                '[' -> arr()
                '"' -> str()
                't' -> word("true", true)
                'f' -> word("false", false)
                'n' -> word("null", null)
                else -> if (c == '-' || c.isDigit()) num() else fail("carácter inesperado '$c'")
            }
        }

        /**
         * Only the literal's prefix is checked. So trueish yields true here, then fails later as
         * trailing content or as a missing separator inside a container.
         */
        private fun word(w: String, v: Any?): Any? {
            if (!s.startsWith(w, i)) fail("se esperaba $w")
            i += w.length
            return v
        }

        private fun obj(): Map<String, Any?> {
            val m = LinkedHashMap<String, Any?>()
            // This steps over the opening brace that value() has already seen.
            i++
            skipWs()
            // The empty object is handled before the loop because the loop insists on a key.
            if (i < s.length && s[i] == '}') { i++; return m }
            while (true) {
                skipWs()
                if (i >= s.length || s[i] != '"') fail("se esperaba una clave")
                val k = str()
                expect(':')
                // A repeated key overwrites its earlier value; LinkedHashMap keeps the position of
                // the first occurrence.
                m[k] = value()
                skipWs()
                // After a comma the loop demands a key again, so a trailing comma as in {"a":1,}
                // fails.
                if (i < s.length && s[i] == ',') { i++; continue }
                expect('}')
                return m
            }
        }

        private fun arr(): List<Any?> {
            val l = ArrayList<Any?>()
            i++
            skipWs()
            if (i < s.length && s[i] == ']') { i++; return l }
            while (true) {
                l.add(value())
                skipWs()
                // After a comma, value() runs again, so [1,] fails on the unexpected ']'.
                if (i < s.length && s[i] == ',') { i++; continue }
                expect(']')
                return l
            }
        }

        private fun str(): String {
            val b = StringBuilder()
            i++
            while (true) {
                if (i >= s.length) fail("cadena sin cerrar")
                val c = s[i++]
                when {
                    c == '"' -> return b.toString()
                    // JSON allows no raw control characters below space inside a string; they must
                    // be escaped.
                    c < ' ' -> fail("carácter de control en cadena")
                    c != '\\' -> b.append(c)
                    i >= s.length -> fail("escape incompleto")
                    else -> when (val e = s[i++]) {
                        '"', '\\', '/' -> b.append(e)
                        'b' -> b.append('\b')
                        'f' -> b.append('\u000C')
                        'n' -> b.append('\n')
                        'r' -> b.append('\r')
                        't' -> b.append('\t')
                        'u' -> {
                            val hex = s.substring(i, minOf(i + 4, s.length))
                            if (hex.length != 4 || !hex.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) fail("\\u inválido")
                            b.append(hex.toInt(16).toChar())
                            i += 4
                        }
                        else -> fail("escape inválido '\\$e'")
                    }
                }
            }
        }

        private fun num(): Double {
            // matchAt anchors at the cursor. The regex allows no leading zero other than a lone 0,
            // so 01 reads 0 and then fails as trailing content.
            val m = NUMBER.matchAt(s, i) ?: fail("número inválido")
            i += m.value.length
            return m.value.toDouble()
        }
    }

    /**
     * This follows the JSON number grammar: optional minus, integer part without leading zeros,
     * optional fraction with at least one digit, and optional exponent. A leading plus or a bare
     * dot never matches.
     */
    private val NUMBER = Regex("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")
}
