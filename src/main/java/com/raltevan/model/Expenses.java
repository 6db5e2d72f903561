package com.raltevan.model;

public class Expenses {
}
