/*
 * Source interface with an opaque period identifier type.
 */
package source

interface Source {
    class PeriodId
}
