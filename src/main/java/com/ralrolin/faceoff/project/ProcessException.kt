/*
 * Wraps a ProcessError in an Exception so it can be thrown and caught, and keeps it readable
 * through error.
 */
package com.ralrolin.faceoff.project

import sl.ProcessError

class ProcessException(val error: ProcessError) : Exception()
