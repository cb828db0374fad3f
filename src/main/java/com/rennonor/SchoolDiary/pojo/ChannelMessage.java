package com.rennonor.SchoolDiary.pojo;

import java.io.Serializable;

/** A message of a channel, handed between screens (e.g. when it is forwarded). */
public class ChannelMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
