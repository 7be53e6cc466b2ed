# dash panel, checkpoint on the hill, stage end
31 1800 448 1
2 1200 320
3 2400 448
