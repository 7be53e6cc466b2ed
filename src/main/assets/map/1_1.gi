# dash panel, checkpoint on the hill
31 1800 448 1
2 1200 320
