/*
 * Marker interface that limits which element types a Paginator accepts.
 */
package com.valrimex.app.model.paginator

interface Pageable
