package com.valvilio.tech.mobile.analytics

/**
 * Base class for custom built trackers.
 */
abstract class AbstractTracker : EventFilter
