/*
 * Lists the three install states an application entry can have.
 */
package by.calrimex.titan.store.domain

enum class ApplicationStatus {
        NOT_INSTALLED,
        INSTALLED,
        UPDATE_AVAILABLE
    }
