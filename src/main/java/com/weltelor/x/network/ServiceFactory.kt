package com.weltelor.x.network

/**
 * The Api objects build their services through the factory nested in NetworkClientFactory.
 */
typealias ServiceFactory = NetworkClientFactory.ServiceFactory
