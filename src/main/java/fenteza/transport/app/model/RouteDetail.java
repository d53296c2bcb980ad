package fenteza.transport.app.model;

/**
 * A point of a route's path. Routes holds a list of them; nothing fills it yet.
 */
public class RouteDetail {
}
