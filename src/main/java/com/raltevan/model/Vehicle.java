package com.raltevan.model;

public class Vehicle {
}
